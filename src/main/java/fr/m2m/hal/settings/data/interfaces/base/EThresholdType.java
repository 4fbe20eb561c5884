package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Signe du seuil d'une porte.
 */
public enum EThresholdType {
	POSITIVE, NEGATIVE, ABSOLUTE
}

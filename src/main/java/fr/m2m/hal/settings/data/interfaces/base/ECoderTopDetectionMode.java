package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Mode de détection des tops d'une entrée codeur.
 */
public enum ECoderTopDetectionMode {
	CLOCK_AND_DIRECTION
}

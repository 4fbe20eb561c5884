package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Entrées codeur de l'appareil.
 */
public enum ECoderInput {
	INPUT_1, INPUT_2, INPUT_3
}

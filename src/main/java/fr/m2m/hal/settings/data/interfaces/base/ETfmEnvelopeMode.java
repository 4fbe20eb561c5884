package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Sens de détection d'enveloppe d'une image TFM.
 */
public enum ETfmEnvelopeMode {
	COLUMN, ROW
}

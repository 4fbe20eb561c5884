/*
 * Returned per TFM salvo by ISalvoTFM.getEnvelopeMode.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Direction of a TFM image's envelope detection.
 */
public enum ETfmEnvelopeMode {
	COLUMN, ROW
}

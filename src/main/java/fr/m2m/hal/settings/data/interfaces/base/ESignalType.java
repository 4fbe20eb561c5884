/*
 * Returned per gated salvo by ISalvo.getSignalType.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Acquired signal: raw high frequency or rectified envelope.
 */
public enum ESignalType {
	HF, ENVELOPE
}

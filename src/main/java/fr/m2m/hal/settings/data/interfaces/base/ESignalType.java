package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Signal acquis : haute fréquence brute ou enveloppe redressée.
 */
public enum ESignalType {
	HF, ENVELOPE
}

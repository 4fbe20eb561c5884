package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Type du filtre numérique de réception.
 */
public enum EFIRMode {
	FIR_OFF, FIR_HIGHPASS, FIR_LOWPASS, FIR_BANDPASS
}

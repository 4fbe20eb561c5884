/*
 * Returned by IFIR together with its minimum and maximum cutoffs.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Kind of the digital reception filter.
 */
public enum EFIRMode {
	FIR_OFF, FIR_HIGHPASS, FIR_LOWPASS, FIR_BANDPASS
}

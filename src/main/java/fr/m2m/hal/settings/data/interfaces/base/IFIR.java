/*
 * Returned per salvo by ISalvoBase.getFIR and by IPartialSettingsUT.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Digital reception filter, cutoff frequencies in MHz.
 */
public interface IFIR {

	EFIRMode getFIRMode();

	double getMinFrequency();

	double getMaxFrequency();
}

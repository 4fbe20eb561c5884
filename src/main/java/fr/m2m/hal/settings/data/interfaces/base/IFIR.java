package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Filtre numérique de réception, fréquences de coupure en MHz.
 */
public interface IFIR {

	EFIRMode getFIRMode();

	double getMinFrequency();

	double getMaxFrequency();
}

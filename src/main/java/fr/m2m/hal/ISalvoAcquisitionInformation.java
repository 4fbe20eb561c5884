/*
 * Per-salvo counterpart of IAcquisitionInformation, adding the digitizing frequency and the
 * salvo's gates by index.
 */
package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.base.IGate;

/**
 * Durées et fréquences d'une salve.
 */
public interface ISalvoAcquisitionInformation {

	int getShotCount();

	double getPRFShotUTMax();

	double getProcessTriggerDuration();

	double getProcessTriggerDurationFromPRF();

	double getDigitFrequency();

	IGate getGate(int gateIndex);
}

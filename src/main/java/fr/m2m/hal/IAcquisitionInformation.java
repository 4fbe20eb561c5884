/*
 * Computed timing and size figures of a configured acquisition, with the per-salvo detail taken
 * from getSalvoAcquisitonInformation by salvo index.
 */
package fr.m2m.hal;

/**
 * Durées, fréquences de tir et taille de trame d'une acquisition.
 */
public interface IAcquisitionInformation {

	int getFrameSize();

	int getSalvoCount();

	int getShotCount();

	ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoIndex);

	double getPRFShotUTMax();

	double getPRFOptimum();

	double getPRFMin();

	double getProcessTriggerDuration();

	double getProcessTriggerDurationFromPRF();

	double getMechanicalSpeedMax();
}

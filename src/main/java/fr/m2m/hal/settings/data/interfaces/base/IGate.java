package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Porte d'une salve : bornes par tir en µs, seuil en pourcentage de l'amplitude de référence.
 * L'id 31 désigne la porte seg (bi-sonde), l'id 32 la porte de capture.
 */
public interface IGate {

	int getId();

	double getStart(int timeslotIndex);

	double getLength(int timeslotIndex);

	double getEnd(int timeslotIndex);

	double getThreshold();

	EThresholdType getThresholdType();

	EPeakDetectionMode getPeakDetectionMode();

	/**
	 * @return les facteurs de décimation demandés pour le signal de la porte
	 */
	Set<Integer> getDecimationFactors();

	/**
	 * @return true si le signal de la porte est acquis au facteur de décimation donné
	 */
	boolean isSignalEnabled(int decimationFactor);

	boolean isPeakEnabled();

	/**
	 * @return true si la porte est synchronisée sur la porte d'id getSynchroId()
	 */
	boolean isSynchronized();

	int getSynchroId();
}

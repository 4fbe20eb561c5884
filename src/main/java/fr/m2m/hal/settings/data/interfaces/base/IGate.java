/*
 * Bounds are asked for per timeslot index, so a gate can sit at a different place on each shot of
 * its salvo. Start, length and end come from separate getters. Decimation factors tie the gate to
 * signal acquisition, and synchronization ties it to another gate found by id.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Gate of a salvo: bounds per shot in µs, threshold in percent of the reference amplitude.
 * Id 31 is the seg gate (dual probe), id 32 the capture gate.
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
	 * @return the decimation factors asked for the gate's signal
	 */
	Set<Integer> getDecimationFactors();

	/**
	 * @return true when the gate's signal is acquired at that decimation factor
	 */
	boolean isSignalEnabled(int decimationFactor);

	boolean isPeakEnabled();

	/**
	 * @return true when the gate is synchronized on the gate of id getSynchroId()
	 */
	boolean isSynchronized();

	int getSynchroId();
}

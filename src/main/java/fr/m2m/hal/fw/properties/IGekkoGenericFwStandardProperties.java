/*
 * View of the standard firmware, returned by asFwStandardProperties instead of the default
 * exception. It gives gate capacities and counts, then offsets, gains and amplitude scales in
 * three families: conventional (Conv), summed phased array (PASum) and elementary phased array
 * (PAElem).
 */
package fr.m2m.hal.fw.properties;

/**
 * Properties of the standard (conventional and phased array) firmware.
 */
public interface IGekkoGenericFwStandardProperties extends IHALFirmwareProperties {

	@Override
	default IGekkoGenericFwStandardProperties asFwStandardProperties() {
		return this;
	}

	/**
	 * Capacity bounds of a signal gate, followed by the greatest counts of signal and peak gates.
	 */
	int getSignalGateMinCapacity();

	int getSignalGateMaxCapacity();

	int getSignalGateCountMax();

	int getPeakGateCountMax();

	double getConvPipeDelay();

	double getConvOffsetEmission_A();

	double getConvOffsetEmission_B();

	double getConvGainAnaOffset();

	double getConvGainNum1Offset();

	double getConvAmplitudeMinValue();

	double getConvAmplitudeMaxValue();

	double getConvAmplitudeRefValue();

	/**
	 * These PA getters share names with IGekkoFwTFMProperties, yet the two views are separate
	 * interfaces.
	 */
	double getPAOffsetEmission_A();

	double getPAOffsetEmission_B();

	double getPAGainAnaOffset();

	double getPAGainNum1Offset();

	double getPASumAmplitudeMinValue();

	double getPASumAmplitudeMaxValue();

	/**
	 * @return the summed phased array amplitude that matches 100 % of the scale
	 */
	double getPASumAmplitudeRefValue();

	double getPAElemAmplitudeMinValue();

	double getPAElemAmplitudeMaxValue();

	double getPAElemAmplitudeRefValue();
}

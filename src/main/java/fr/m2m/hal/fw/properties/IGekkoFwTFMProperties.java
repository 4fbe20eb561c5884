/*
 * View of the TFM firmware. Overriding asFwTFMProperties to return itself replaces the inherited
 * refusal, and the ITFMPlatformProperties parent lets the object serve as the TFM amplitude scale.
 */
package fr.m2m.hal.fw.properties;

import fr.m2m.hal.IGeneralPlatformProperties;

/**
 * Properties of the TFM firmware, with the amplitude scale of its images.
 */
public interface IGekkoFwTFMProperties extends IHALFirmwareProperties, IGeneralPlatformProperties.ITFMPlatformProperties {

	@Override
	default IGekkoFwTFMProperties asFwTFMProperties() {
		return this;
	}

	/**
	 * PA emission offsets and gain offsets, followed by the same for TFM.
	 */
	double getPAOffsetEmission_A();

	double getPAOffsetEmission_B();

	double getPAGainAnaOffset();

	double getPAGainNum1Offset();

	double getTFMGainAnaOffset();

	double getTFMGainNum1Offset();

	/**
	 * @return the count of channels a full matrix capture can record
	 */
	int getFMCMaxChannelCount();
}

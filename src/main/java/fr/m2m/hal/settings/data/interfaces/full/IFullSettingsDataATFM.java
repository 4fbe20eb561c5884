/*
 * Unlike IFullSettingsDataGeneric, there is no salvo list. PRF, emission, reception, sampling
 * depth and gains are given once, beside the two image zones, the probe pitch and tilt, and the
 * profiler settings.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

/**
 * ATFM settings: one salvo, every active channel emitting and receiving, an image of the water
 * and one of the material. Times in µs, frequencies in MHz, lengths in mm, angles in degrees.
 */
public interface IFullSettingsDataATFM extends IFullSettingsData {

	double getPRF();

	ITransducerEmission getTransducerEmission();

	ITransducerReception getTransducerReception();

	double getSamplingDepth();

	double getAnalogicGainOnElementaryChannel();

	double getFirstNumericGainOnSum();

	double getSecondNumericGainOnSum();

	/**
	 * @return the imaged zone in the material, needed to configure
	 */
	IATFMZone getMaterialZone();

	/**
	 * @return the imaged zone in the water, where the surface profile is searched
	 */
	IATFMZone getWaterZone();

	double getTransducerPitch();

	double getTransducerTilt();

	double getNumericGainOnSumOfProfil();

	int getProfilerPolynomeOrder();

	double getProfilerPolynomRange();

	double getProfilerAmplitudeThreshold();
}

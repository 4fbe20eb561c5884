/*
 * Groups two amplitude scales, each made of a min, a max and a reference value. The TFM and ATFM
 * firmware property interfaces extend the nested views, so a firmware's properties object can
 * itself serve as the matching scale.
 */
package fr.m2m.hal;

/**
 * Platform properties that frames and recorded acquisitions are read against: the amplitude
 * scales of TFM images and ATFM profiles.
 */
public interface IGeneralPlatformProperties {

	/**
	 * The TFM scale of the platform, against which TFM image amplitudes are read.
	 */
	ITFMPlatformProperties getTFMPlatformProperties();

	/**
	 * The ATFM scale of the platform, against which ATFM profile amplitudes are read.
	 */
	IATFMPlatformProperties getAtfmPlatformProperties();

	/**
	 * Amplitude scale of TFM images.
	 */
	interface ITFMPlatformProperties {

		double getTFMAmplitudeMinValue();

		double getTFMAmplitudeMaxValue();

		/**
		 * @return the amplitude that matches 100 % of the scale
		 */
		double getTFMAmplitudeRefValue();
	}

	/**
	 * Amplitude scale of ATFM profiles.
	 */
	interface IATFMPlatformProperties {

		double getATFMAmplitudeMinValue();

		double getATFMAmplitudeMaxValue();

		/**
		 * @return the amplitude that matches 100 % of the scale
		 */
		double getATFMAmplitudeRefValue();
	}
}

/*
 * View of the ATFM firmware. Overriding asFwATFMProperties to return itself replaces the default
 * exception, and the IATFMPlatformProperties parent supplies the profile amplitude scale.
 */
package fr.m2m.hal.fw.properties;

import fr.m2m.hal.IGeneralPlatformProperties;

/**
 * Properties of the ATFM firmware, with the amplitude scale of its profiles.
 */
public interface IGenericFwATFMProperties extends IHALFirmwareProperties, IGeneralPlatformProperties.IATFMPlatformProperties {

	@Override
	default IGenericFwATFMProperties asFwATFMProperties() {
		return this;
	}

	int getATFMSampleCountMax();

	int getATFMTofCountRef();

	/**
	 * @return true when TFM images are interpolated between times of flight
	 */
	boolean interpoleTFM();
}

/*
 * load fills the properties from the firmware files, after which the getters report frame, salvo,
 * timeslot and digitizing limits. Category-specific getters are reached through asFw...: each
 * default throws UnsupportedOperationException, and the matching sub-interface overrides it to
 * return itself. A request for the wrong category therefore fails at once instead of through a
 * ClassCastException.
 */
package fr.m2m.hal.fw.properties;

import java.io.File;
import java.util.List;

/**
 * Properties of a platform firmware, whatever its category. The <code>asFw...</code> methods give
 * the view of one category; a firmware of another category refuses it.
 */
public interface IHALFirmwareProperties {

	/**
	 * Loads the properties from the firmware files.
	 *
	 * @param propertiesFile the firmware properties file
	 * @param reglageFile the settings file, null when there is none
	 */
	void load(File propertiesFile, File reglageFile);

	int getFwVersion();

	int getFwTimestamp();

	int getFrameVersion();

	int getCountOfSalvoMax();

	int getCountOfTimeSlotMax();

	int getFrameSizeMax();

	int getDigitWindowMinCapacity();

	int getDigitWindowMaxCapacity();

	/**
	 * Sampling periods the firmware accepts.
	 */
	List<Integer> getSamplingPeriodList();

	double getPAPipeDelay();

	/**
	 * The exception is unchecked, so a caller unsure of the category can compare
	 * IPlatform.getFirmwareCategory before asking.
	 */
	default IGekkoGenericFwStandardProperties asFwStandardProperties() {
		throw new UnsupportedOperationException("Not a standard firmware");
	}

	default IGekkoFwTFMProperties asFwTFMProperties() {
		throw new UnsupportedOperationException("Not a TFM firmware");
	}

	default IGenericFwATFMProperties asFwATFMProperties() {
		throw new UnsupportedOperationException("Not an ATFM firmware");
	}
}

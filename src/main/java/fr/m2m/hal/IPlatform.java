/*
 * Host-facing handle to one connected platform, which also inherits the file services of
 * IPlatformFrameServices. Firmware is handled as a category that is selected, then opened and
 * closed. The getters for properties, tools and settings generator that take no argument refer to
 * the selected category, while the overloads taking a category name one directly. The acquisition
 * engine and hardware monitoring run on the connected device; monitoring is started and stopped as
 * a pair.
 */
package fr.m2m.hal;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

/**
 * A connected acquisition platform, as the builder hands it to the host: its identity, its
 * firmware, its settings generator and acquisition engine, and the frame services of its files.
 */
public interface IPlatform extends IPlatformFrameServices {

	/**
	 * Checks a HAL software version id against this platform.
	 */
	boolean isSwVersionIdCompatible(VersionTools.VersionId halSwVersionId);

	IHCMSystem getHCMSystem();

	/**
	 * @return the serial number of the platform
	 */
	String getSN();

	EnumPlatform getPlatform();

	EnumMuxUS getMuxUS();

	IPlatformProperties getProperties();

	IPlatformConnection getPlatformConnnection();

	ICalibrationManager getCalibrationManager();

	boolean isFirmwareAvailable(EnumFirmwareCategory category);

	/**
	 * Sets the category that getFirmwareCategory returns and that the argument-less firmware
	 * getters use; unselectFirmware clears it.
	 */
	void selectFirmware(EnumFirmwareCategory category);

	void unselectFirmware();

	boolean isFirmwareSelected();

	/**
	 * @return the selected category, or null when none is
	 */
	EnumFirmwareCategory getFirmwareCategory();

	void openFirmware();

	boolean isFirmwareOpened();

	void closeFirmware();

	/**
	 * @return the properties of the selected firmware
	 */
	IHALFirmwareProperties getFirmwareProperties();

	/**
	 * Reads the properties of the given category, whichever one is selected.
	 */
	IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory category);

	/**
	 * @return the tools of the selected firmware
	 */
	IHALFirmwareTools getFirmwareTools();

	IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory category);

	/**
	 * @return the settings generator of the selected firmware
	 */
	ISettingsGeneratorPanther getSettingsGenerator();

	/**
	 * Computes the figures for an explicit category, whereas
	 * ISettingsGeneratorPanther.getAcquisitionInformation takes only the settings.
	 */
	IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category, IFullSettingsData settings);

	IPlatformAcquisitionEngine getAcquisitionEngine();

	/**
	 * Writes its output into outputDir until stopHardwareMonitoring; isHardwareMonitoringRunning
	 * tells which state applies.
	 */
	void startHardwareMonitoring(File outputDir, int nbHighSpeedReads);

	boolean isHardwareMonitoringRunning();

	void stopHardwareMonitoring();

	void generateNativeCrash();

	/**
	 * Closes the device and frees what the platform holds.
	 */
	void dispose();
}

/*
 * Declares the fixed description of a platform. It covers its kind and channel limits, the ranges
 * its PRF, FIR bands and pulse tensions may take, and its battery and temperature thresholds. It
 * also describes its storage, memory and fifo reserves, its FIR apodization coefficients, and its
 * hardware parts with their Revision. The nested interfaces group the touch-screen, CPU, OS and
 * GPU traits, each returned by its own getter.
 */
package fr.m2m.hal.platform;

import java.util.Date;

/**
 * The fixed properties of a platform: channel counts, limits of its settings, its hardware parts
 * and their revisions.
 */
public interface IPlatformProperties {

	/**
	 * Revision of a hardware or system part.
	 */
	enum Revision {
		/**
		 * Revision is shared by the platform itself, its CPU, its OS and its temperature cut
		 * sensor.
		 */
		A,
		B,
		C
	}

	/**
	 * The firmwares a platform offers.
	 */
	interface IFirmwareAvailableInfo {
	}

	/**
	 * Tells which touch-screen modes the platform offers.
	 */
	interface ITouchScreenProperties {

		boolean hasTouchScreen();

		boolean hasTestMode();

		boolean hasLinearizationMode();

		boolean hasCalibrationMode();
	}

	interface ICPUProperties {

		Revision getRevision();
	}

	/**
	 * Tells whether the OS is a real system or not, whether it has a Windows access session, and
	 * which revision it is.
	 */
	interface IOSProperties {

		boolean isRealSystem();

		boolean hasWindowsAccessSession();

		Revision getRevision();
	}

	interface IGPUProperties {

		boolean hasGPUCompatible();
	}

	/**
	 * Gives the platform's kind, one of the EnumPlatform values.
	 */
	EnumPlatform getPlatform();

	int getCountOfMUXPAChannelReceptionMax();

	IFirmwareAvailableInfo getFirmwareAvailableInfo();

	int getCountOfPAChannelMax();

	int getCountOfPAChannelReceptionMax();

	int getCountOfPAChannelEmissionMax();

	int getCountOfConvChannelMax();

	int getCountOfConvChannelEmissionMax();

	int getCountOfConvChannelReceptionMax();

	int getCountOfCustomChannelTofdMax();

	/**
	 * Tells, for a pair of conventional channels, whether emitting on the first is picked up on
	 * the second.
	 */
	boolean hasConvCrossTalk(int emittingChannel, int receivingChannel);

	double getStorageSpeedMax();

	double getStorageReservedSize();

	ITouchScreenProperties getTouchScreenProperties();

	ICPUProperties getCPUProperties();

	IOSProperties getOSProperties();

	Revision getRevision();

	/**
	 * Tells whether the platform is calibrated, and getCalibrationDate gives when.
	 */
	boolean isCalibrated();

	Date getCalibrationDate();

	/**
	 * The PRF range, as a minimum and a maximum, that settings must stay within.
	 */
	double getPrfMin();

	double getPrfMax();

	double getMonoFIRFreqMin();

	double getMonoFIRFreqMax();

	double getPaFIRFreqMin();

	double getPaFIRFreqMax();

	double getPaPulseTensionMin();

	double getPaPulseTensionMax();

	/**
	 * Pulse tensions are also bounded per group, and this count gives how many groups the two
	 * getters below take.
	 */
	int getPaPulseTensionGroupCount();

	double getPaPulseTensionMinPerGroup(int group);

	double getPaPulseTensionMaxPerGroup(int group);

	double getConvPulseTensionMin();

	double getConvPulseTensionMax();

	/**
	 * Battery levels come in four steps, from full to warning, critical and shutdown.
	 */
	int getBatteryFullLevel();

	int getBatteryWarningLevel();

	int getBatteryCriticalLevel();

	int getBatteryShutdownLevel();

	double getSystemTemperatureWarningLevel();

	double getSystemTemperatureShutdownLevel();

	/**
	 * Battery temperature thresholds are given per sensor, by the sensor's name.
	 */
	double getBatteryTemperatureWarningLevel(String sensorName);

	double getBatteryTemperatureShutdownLevel(String sensorName);

	Revision getTemperatureCutSensorRevision();

	int getCountOfCoderMax();

	/**
	 * Tells whether FIR apodization is applied, and the five getters below give the coefficients
	 * A0 to A4 it uses.
	 */
	boolean getFIRApodizationEnabled();

	double getFIRApodizationCoefA0();

	double getFIRApodizationCoefA1();

	double getFIRApodizationCoefA2();

	double getFIRApodizationCoefA3();

	double getFIRApodizationCoefA4();

	double getPhysicalMemoryReservedFreeSpaceSize();

	double getPagingFileReservedFreeSpaceSize();

	double getFifoFrameUnprocessedSizeMax();

	double getFifoFrameProcessedSizeMax();

	double getFifoFameToWriteSizeMax();

	int getFrameSimulataneousUpdatedCountMax();

	IGPUProperties getGPUProperties();

	/**
	 * Gives the maximum analog gain on an elementary channel, with a separate maximum for
	 * calibration.
	 */
	double getGainAnaEltMax();

	double getGainAnaEltMaxForCalibration();
}

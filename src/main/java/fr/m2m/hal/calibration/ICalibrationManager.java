/*
 * Calibration tables are addressed by a Type and a table number. Each table can be checked, read,
 * replaced, reset or reloaded, while the platform-wide calibration date is kept apart. The
 * updateDate flag of setCalibrationTable chooses whether writing a table also touches that date.
 */
package fr.m2m.hal.calibration;

import java.util.Date;

/**
 * The calibration tables of a platform, by type, and the date of its calibration.
 */
public interface ICalibrationManager {

	/**
	 * A kind of calibration.
	 */
	enum Type {
	}

	boolean canBeCalibrated(Type type);

	boolean hasCalibration(Type type, int channelMinus1);

	boolean resetCalibration(Type type, int num);

	/**
	 * Counts the table numbers available for one type.
	 */
	int getCalibrationTableCount(Type type);

	ICalibrationData getCalibrationTable(Type type, int num);

	boolean setCalibrationTable(Type type, int num, ICalibrationData data, boolean updateDate);

	boolean reloadCalibration(Type type, int num);

	boolean isCalibrated();

	Date getCalibrationDate();

	boolean resetCalibrationDate();

	boolean setCalibrationDate();
}

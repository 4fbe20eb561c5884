package fr.m2m.hal.calibration;

/**
 * One calibration table of a platform.
 */
public interface ICalibrationData {
}

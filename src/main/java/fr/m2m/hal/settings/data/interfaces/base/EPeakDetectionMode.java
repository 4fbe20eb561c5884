/*
 * Returned per gate by IGate, beside its threshold and threshold type.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The peak kept in a gate.
 */
public enum EPeakDetectionMode {
	FIRST_PEAK, FIRST_PEAK_THRESHOLD_CROSSING, LAST_PEAK, PEAK_MAX, PEAK_MAX_THRESHOLD_CROSSING
}

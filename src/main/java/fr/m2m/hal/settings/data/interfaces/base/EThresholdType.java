/*
 * Returned by IGate.getThresholdType, paired with the gate's threshold value.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Sign of a gate's threshold.
 */
public enum EThresholdType {
	POSITIVE, NEGATIVE, ABSOLUTE
}

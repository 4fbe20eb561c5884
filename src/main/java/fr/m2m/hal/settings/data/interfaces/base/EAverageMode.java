/*
 * The constants' order carries their meaning. getPower returns the ordinal, so AVERAGE_8, ordinal
 * 3, gives getStep 1 << 3 = 8.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Averaging on the channels: each shot is repeated 2^power times.
 */
public enum EAverageMode {
	AVERAGE_1, AVERAGE_2, AVERAGE_4, AVERAGE_8, AVERAGE_16;

	/**
	 * @return the power of 2 of the count of averaged shots
	 */
	public int getPower() {
		return ordinal();
	}

	/**
	 * @return the averaged shot count, 1 without averaging
	 */
	public int getStep() {
		return 1 << getPower();
	}
}

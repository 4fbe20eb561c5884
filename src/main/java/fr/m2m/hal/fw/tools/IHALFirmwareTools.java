package fr.m2m.hal.fw.tools;

import fr.m2m.hal.platform.IPlatformTools;

/**
 * Computations of a platform firmware, whatever its category.
 */
public interface IHALFirmwareTools {

	/**
	 * @return the computations of the platform the firmware runs on
	 */
	IPlatformTools getPlatformTools();
}

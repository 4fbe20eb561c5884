package fr.m2m.hal.fw.tools.standard;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;

/**
 * Computations of the standard firmware.
 */
public interface IFwStandardTools extends IHALFirmwareTools {
}

package fr.m2m.hal.fw.tools.atfm;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;

/**
 * Computations of the ATFM firmware.
 */
public interface IFwATFMTools extends IHALFirmwareTools {
}

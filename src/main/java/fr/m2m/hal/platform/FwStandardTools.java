/*
 * Gives standard-firmware code the platform tools for the device passed in, creating one
 * PlatformTools on the first getPlatformTools call and returning that same instance afterwards.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.fw.tools.standard.IFwStandardTools;
import fr.multi2000.deviceextend.PantherDevice;

public class FwStandardTools implements IFwStandardTools {

	private final PantherDevice pantherDevice;


	/**
	 * @param pantherDevice
	 *
	 */
	public FwStandardTools(PantherDevice pantherDevice) {
		this.pantherDevice = pantherDevice;
	}


	private PlatformTools tools;


	/**
	 * @return the tools
	 */
	public IPlatformTools getPlatformTools() {
		if (tools == null) {
			tools = new PlatformTools(pantherDevice);
		}
		return tools;
	}
}

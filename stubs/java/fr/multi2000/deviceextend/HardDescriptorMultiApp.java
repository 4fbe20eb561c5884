/*
 * Stand-in for the hard descriptor of the device layer (fr.multi2000 library, not available here):
 * the devices an acquisition engine drives.
 */
package fr.multi2000.deviceextend;

import fr.deli.application.errtrace.AppliException;

public class HardDescriptorMultiApp {

	private MS8UsMDeviceEx[] appareils = new MS8UsMDeviceEx[0];

	public void setAppareils(MS8UsMDeviceEx[] appareils) {
		this.appareils = appareils.clone();
	}

	/**
	 * @return the devices, in the given order; AppliException when there is none
	 */
	public MS8UsMDeviceEx[] getHardDescriptor() throws AppliException {
		if (appareils.length == 0)
			throw new AppliException("No device in the hard descriptor");
		return appareils;
	}
}

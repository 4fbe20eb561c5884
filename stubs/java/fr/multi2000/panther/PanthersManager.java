/*
 * Stand-in for the manager of the Panther modules of the device layer (fr.multi2000 library, not
 * available here): it checks that the modules found can work together before their devices are
 * built.
 */
package fr.multi2000.panther;

import fr.deli.application.errtrace.AppliException;
import fr.multi2000.chassisextend.ChassisServerEx.StructInitApp;

import java.util.Arrays;
import java.util.Comparator;

public final class PanthersManager {

	private static final PanthersManager INSTANCE = new PanthersManager();

	private PanthersManager() {
	}

	public static PanthersManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The modules must be of one type and channel count, with one master at most, and slaves only
	 * beside a master.
	 *
	 * @return the modules to start, the master first
	 * @throws AppliException when the modules cannot work together
	 */
	public StructInitApp[] validConfiguration(StructInitApp[] apps) throws AppliException {
		if (apps.length == 0) {
			throw new AppliException("No Panther module to start");
		}
		long masters = Arrays.stream(apps).filter(app -> app.eprom.getMasterSlaveMode() == 1).count();
		long slaves = Arrays.stream(apps).filter(app -> app.eprom.getMasterSlaveMode() == 2).count();
		if (masters > 1 || (slaves > 0 && masters == 0)) {
			throw new AppliException("Invalid master and slave configuration: " + masters + " master(s), " + slaves + " slave(s)");
		}
		for (StructInitApp app : apps) {
			if (app.typeApp != apps[0].typeApp || app.nbVoies != apps[0].nbVoies) {
				throw new AppliException("Panther modules of different types cannot work together");
			}
		}
		StructInitApp[] valid = apps.clone();
		Arrays.sort(valid, Comparator.comparingInt(app -> app.eprom.getMasterSlaveMode() == 1 ? 0 : 1));
		return valid;
	}
}

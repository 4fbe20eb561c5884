/*
 * Stand-in for the eprom reader of the device layer (not available here): it reads the eprom of a
 * module through its handle, as a PantherEprom for a Panther (types 19, 20 and 21) and as a plain
 * Eprom for any other device.
 */
package fr.m2m.multi2000.eprom;

import fr.deli.application.errtrace.AppliException;
import fr.multi2000.deviceextend.Eprom;
import fr.multi2000.panther.PantherEprom;
import fr.multi2000.panther.drvusb.JDrvUsbPanther;

public final class EpromSelector {

	private EpromSelector() {
	}

	/**
	 * @param dll the eprom library
	 * @param handle the handle of the eprom
	 * @param fiber true when the module is reached over fibre
	 * @param index the index of the module on its link
	 * @return the eprom read
	 * @throws AppliException when no module answers at that handle
	 */
	public static Eprom createEprom(EpromNative dll, long handle, boolean fiber, int index) throws AppliException {
		if (handle < 1 || handle > dll.detectHardware()) {
			throw new AppliException("No eprom at handle " + handle);
		}
		JDrvUsbPanther.Module module = dll.read(handle);
		if (module.type >= 19 && module.type <= 21) {
			return new PantherEprom(index, module);
		}
		Eprom eprom = new Eprom();
		eprom.setTypeAppareil(module.type);
		eprom.setNbVoies(module.nbVoies);
		eprom.setSerialNumber(module.serial);
		return eprom;
	}
}

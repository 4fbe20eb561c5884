/*
 * Stand-in for the native eprom library (not available here): it finds the modules that the
 * driver stand-in (JDrvUsbPanther) has connected and hands out the handles of their eproms.
 */
package fr.m2m.multi2000.eprom;

import fr.multi2000.panther.drvusb.JDrvUsbPanther;

public final class EpromNative {

	private static final EpromNative DLL = new EpromNative();

	private EpromNative() {
	}

	public static EpromNative getDll() {
		return DLL;
	}

	/**
	 * @return the count of modules connected
	 */
	public int detectHardware() {
		return JDrvUsbPanther.getInstance().getModuleCount();
	}

	/**
	 * Fills one eprom handle per connected module, as far as the array goes.
	 */
	public void fillEpromPtr(long[] handles) {
		for (int i = 0; i < Math.min(handles.length, detectHardware()); i++) {
			handles[i] = i + 1;
		}
	}

	/**
	 * @return the module whose eprom the handle reads
	 */
	JDrvUsbPanther.Module read(long handle) {
		return JDrvUsbPanther.getInstance().getModule((int) handle - 1);
	}
}

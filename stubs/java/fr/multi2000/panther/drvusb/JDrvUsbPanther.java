/*
 * Stand-in for the Panther USB and fibre driver (native, not available here). No module is
 * plugged in here, and no stand-in sends network traffic: what is plugged in is read, at each
 * detection, from these system properties (none set by default):
 *
 *   panther.usb       the modules on USB, separated by commas
 *   panther.fiber     the fibre modules, ADDRESS=MODULE separated by commas; use loopback
 *                     addresses (127.0.0.2, ...), probed from the network of 127.0.0.1
 *   panther.drvError  a negative driver error code that every detection then returns
 *
 * A MODULE is TYPE/CHANNELS/SERIAL followed by any of /rev=N (device, CPU, ER and COM card
 * revisions), /cal=YYYY-MM-DD (calibration date), /evo (a Panther Evo), /reset (its COM firmware
 * needs a reset: its eprom reads a negative type until resetComFW), /master and /slave=SERIAL
 * (the master's serial). Panther types are 19 (64 or 128 channels), 20 (multiplexed 16 or 32)
 * and 21 (multiplexed 64); another type is another kind of device. For example:
 *   -Dpanther.fiber=127.0.0.5=19/128/2001/master,127.0.0.6=19/128/2002/slave=2001
 * Simulation, detect(1, n), connects n emulated modules, whose eproms the caller writes.
 */
package fr.multi2000.panther.drvusb;

import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JDrvUsbPanther {

	/**
	 * A module as the setting describes it.
	 */
	public static final class Module {
		public String address;
		public int type;
		public int nbVoies;
		public int serial;
		public int revision;
		public int[] calibration;
		public boolean evo;
		public boolean comResetNeeded;
		public int masterSlaveMode;
		public int associatedSerial;
	}

	private static final JDrvUsbPanther INSTANCE = new JDrvUsbPanther();

	private final List<Module> connected = new ArrayList<>();

	private JDrvUsbPanther() {
	}

	public static JDrvUsbPanther getInstance() {
		return INSTANCE;
	}

	/**
	 * @param simulation 0 for USB, 1 for simulation
	 * @param count the count of modules to simulate
	 * @return the count of modules connected, or a negative error code
	 */
	public synchronized int detect(int simulation, int count) {
		connected.clear();
		int error = Integer.getInteger("panther.drvError", 0);
		if (error < 0) {
			return error;
		}
		if (simulation == 1) {
			for (int i = 0; i < count; i++) {
				connected.add(new Module());
			}
			return count;
		}
		for (String module : list("panther.usb")) {
			connected.add(parse(null, module));
		}
		return connected.size();
	}

	/**
	 * @param localHosts the local addresses the links leave from, as integers
	 * @param hosts the addresses of the modules
	 * @param ports the UDP ports of the modules
	 * @return the count of modules that answered at these addresses, or a negative error code
	 */
	public synchronized int detectFibre(int[] localHosts, String[] hosts, int[] ports) {
		connected.clear();
		int error = Integer.getInteger("panther.drvError", 0);
		if (error < 0) {
			return error;
		}
		List<String> addresses = Arrays.asList(hosts);
		for (String entry : list("panther.fiber")) {
			String address = entry.substring(0, entry.indexOf('=')).trim();
			if (addresses.contains(address)) {
				connected.add(parse(address, entry.substring(entry.indexOf('=') + 1)));
			}
		}
		return connected.size();
	}

	public synchronized void disconnect() {
		connected.clear();
	}

	/**
	 * @return the handle of the connected module of that index
	 */
	public Pointer getHandle(int index) {
		return new Pointer(index + 1);
	}

	/**
	 * Resets the COM firmware of a module, after which its eprom reads its type.
	 */
	public synchronized void resetComFW(Pointer handle) {
		getModule((int) Pointer.nativeValue(handle) - 1).comResetNeeded = false;
	}

	public synchronized int getModuleCount() {
		return connected.size();
	}

	public synchronized Module getModule(int index) {
		return connected.get(index);
	}

	private static List<String> list(String property) {
		String value = System.getProperty(property, "").trim();
		return value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
	}

	private static Module parse(String address, String text) {
		String[] fields = text.trim().split("/");
		Module module = new Module();
		module.address = address;
		module.type = Integer.parseInt(fields[0]);
		module.nbVoies = Integer.parseInt(fields[1]);
		module.serial = Integer.parseInt(fields[2]);
		for (int i = 3; i < fields.length; i++) {
			String field = fields[i];
			String value = field.substring(field.indexOf('=') + 1);
			if (field.startsWith("rev=")) {
				module.revision = Integer.parseInt(value);
			} else if (field.startsWith("cal=")) {
				module.calibration = Arrays.stream(value.split("-")).mapToInt(Integer::parseInt).toArray();
				if (module.calibration.length != 3) {
					throw new IllegalArgumentException("Calibration date is YYYY-MM-DD: " + value);
				}
			} else if (field.equals("evo")) {
				module.evo = true;
			} else if (field.equals("reset")) {
				module.comResetNeeded = true;
			} else if (field.equals("master")) {
				module.masterSlaveMode = 1;
			} else if (field.startsWith("slave=")) {
				module.masterSlaveMode = 2;
				module.associatedSerial = Integer.parseInt(value);
			} else {
				throw new IllegalArgumentException("Unknown module setting " + field);
			}
		}
		return module;
	}
}

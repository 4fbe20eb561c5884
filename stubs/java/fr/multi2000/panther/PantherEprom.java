/*
 * Stand-in for the Panther eprom of the device layer (fr.multi2000 library, not available here):
 * the identity of a Panther module. The driver stand-in (JDrvUsbPanther) describes each module;
 * an emulated module's eprom is written by its caller.
 */
package fr.multi2000.panther;

import fr.multi2000.deviceextend.Eprom;
import fr.multi2000.panther.drvusb.JDrvUsbPanther;

public class PantherEprom extends Eprom {

	/**
	 * A card of the module.
	 */
	public static class Carte {
		public int revision;
	}

	private int associatedSerial;
	private boolean pantherEvo;
	private int[] ipAddress = new int[4];
	private int deviceRevision;
	private final Carte carteCPU = new Carte();
	private final Carte er1Card = new Carte();
	private final Carte er2Card = new Carte();
	private final Carte comCard = new Carte();

	/**
	 * @param index the index of the module on its link, which nothing here reads
	 */
	public PantherEprom(int index) {
	}

	/**
	 * The eprom of a module that the driver found.
	 */
	public PantherEprom(int index, JDrvUsbPanther.Module module) {
		setTypeAppareil(module.comResetNeeded ? -module.type : module.type);
		setNbVoies(module.nbVoies);
		setSerialNumber(module.serial);
		setMasterSlaveMode(module.masterSlaveMode);
		if (module.calibration != null) {
			setEtalonnage(module.calibration[0], module.calibration[1], module.calibration[2]);
		}
		associatedSerial = module.associatedSerial;
		pantherEvo = module.evo;
		if (module.address != null) {
			ipAddress = java.util.Arrays.stream(module.address.split("\\.")).mapToInt(Integer::parseInt).toArray();
		}
		deviceRevision = module.revision;
		carteCPU.revision = module.revision;
		er1Card.revision = module.revision;
		er2Card.revision = getNbCardER() > 1 ? module.revision : 0;
		comCard.revision = module.revision;
	}

	public void setIndexSimulation(int indexSimulation) {
	}

	/**
	 * @return the serial number of the master of a slave module
	 */
	public int getAssociatedSerial() {
		return associatedSerial;
	}

	public boolean isPantherEvo() {
		return pantherEvo;
	}

	public String getDeviceName() {
		return pantherEvo ? "Panther Evo" : "Panther";
	}

	/**
	 * @return the six bytes of the MAC address, made from the serial number
	 */
	public int[] getMacAddress() {
		int serial = getSerialNumber();
		return new int[] { 0x02, 0, 0, (serial >> 16) & 0xFF, (serial >> 8) & 0xFF, serial & 0xFF };
	}

	/**
	 * @return the four bytes of the IP address; 0.0.0.0 for a module not reached over fibre
	 */
	public int[] getIPAddress() {
		return ipAddress;
	}

	public int getDeviceRevision() {
		return deviceRevision;
	}

	public int getCarteCPURevision() {
		return carteCPU.revision;
	}

	/**
	 * @return one emission and reception card per 64 channels
	 */
	public int getNbCardER() {
		return Math.max(1, (getNbVoies() + 63) / 64);
	}

	public Carte getEr1Card() {
		return er1Card;
	}

	public Carte getEr2Card() {
		return er2Card;
	}

	public Carte getComCard() {
		return comCard;
	}
}

/*
 * Stand-in for the Panther device of the device layer (fr.multi2000 library, not available here).
 * It stands for the emulated device: a plain holder that keeps what it is given (its multiplexer,
 * firmware files, eprom and serial number, and the settings programmed into it) and gives it back,
 * with the channel counts that follow from its eprom and multiplexer. Each part of the plug-in
 * that drives the device adds the members it calls, in the same plain form.
 */
package fr.multi2000.deviceextend;

import fr.multi2000.multiplexeur.Multiplexeur;

public class PantherDevice {

	/**
	 * The software the device works for.
	 */
	public enum ESoftwarePlatform {
		Capture
	}

	private final Multiplexeur mux;
	private final ESoftwarePlatform softwarePlatform;
	private String hexFileCPU;
	private String hexFileER;
	private Eprom eprom;
	private int serialNumber;

	public PantherDevice(Multiplexeur mux, ESoftwarePlatform softwarePlatform) {
		this.mux = mux;
		this.softwarePlatform = softwarePlatform;
	}

	public Multiplexeur getMux() {
		return mux;
	}

	public String getHexFileCPU() {
		return hexFileCPU;
	}

	public void setHexFileCPU(String hexFileCPU) {
		this.hexFileCPU = hexFileCPU;
	}

	public String getHexFileER() {
		return hexFileER;
	}

	public void setHexFileER(String hexFileER) {
		this.hexFileER = hexFileER;
	}

	public Eprom getEprom() {
		return eprom;
	}

	public void setEprom(Eprom eprom) {
		this.eprom = eprom;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @return the channels of the module, as its eprom gives them
	 */
	public int getNbVoies() {
		return eprom.getNbVoies();
	}

	/**
	 * @return the probe elements the channels reach through the multiplexer
	 */
	public int getOuvertureCapteur() {
		return eprom.getNbVoies() * mux.getFacteurMux();
	}

	/**
	 * @return the channels a full matrix capture records, one per channel
	 */
	public int getNbVoiesElemMaxi() {
		return eprom.getNbVoies();
	}
}

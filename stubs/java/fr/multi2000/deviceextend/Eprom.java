/*
 * Stand-in for the eprom of a device of the device layer (fr.multi2000 library, not available
 * here): what every device's eprom holds, written at the factory and read at connection.
 */
package fr.multi2000.deviceextend;

public class Eprom {

	private int typeAppareil;
	private int nbVoies;
	private int serialNumber;
	private int masterSlaveMode;
	private int anneeEtalonnage;
	private int moisEtalonnage;
	private int jourEtalonnage;

	/**
	 * @return the device type; negative while the COM firmware of a Panther needs a reset
	 */
	public int getTypeAppareil() {
		return typeAppareil;
	}

	public void setTypeAppareil(int typeAppareil) {
		this.typeAppareil = typeAppareil;
	}

	public int getNbVoies() {
		return nbVoies;
	}

	public void setNbVoies(int nbVoies) {
		this.nbVoies = nbVoies;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @return 0 for a lone module, 1 for a master, 2 for a slave
	 */
	public int getMasterSlaveMode() {
		return masterSlaveMode;
	}

	public void setMasterSlaveMode(int masterSlaveMode) {
		this.masterSlaveMode = masterSlaveMode;
	}

	/**
	 * @return the year of the calibration, after 2000
	 */
	public int getAnneeEtalonnage() {
		return anneeEtalonnage;
	}

	/**
	 * @return the month of the calibration, from 0 for January
	 */
	public int getMoisEtalonnage() {
		return moisEtalonnage;
	}

	public int getJourEtalonnage() {
		return jourEtalonnage;
	}

	/**
	 * @param annee the year, in full
	 * @param mois the month, from 1 for January
	 * @param jour the day
	 */
	protected void setEtalonnage(int annee, int mois, int jour) {
		this.anneeEtalonnage = annee - 2000;
		this.moisEtalonnage = mois - 1;
		this.jourEtalonnage = jour;
	}
}

/*
 * Stand-in for the settings structures library (fr.m2m.settingsstruct, not available here): one
 * salvo, its digitisation window (µs), sampling frequency (MHz), PRF, pulse width (ns), processing
 * flags and its shots.
 */
package fr.m2m.settingsstruct.impl;

public class SalvoStructBase {

	private ShotStructBase[] shots = new ShotStructBase[0];
	private int deviceIndex;
	private int averageCount = 1;
	private double digitDelay;
	private double digitLength;
	private double prf;
	private double samplingFrequency;
	private double pulseWidth;
	private boolean saveFMC;
	private int decimationFactor = 1;
	private boolean enveloppeActif;
	private boolean digitDacEnable;

	/**
	 * Remplace les tirs de la salve par nbShots tirs vides.
	 */
	public void createShots(int nbShots) {
		shots = new ShotStructBase[nbShots];
		for (int i = 0; i < nbShots; i++)
			shots[i] = new ShotStructBase();
	}

	public ShotStructBase getShots(int shotIndex) {
		return shots[shotIndex];
	}

	public int getShotCount() {
		return shots.length;
	}

	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}

	public void setAverageCount(int averageCount) {
		this.averageCount = averageCount;
	}

	public double getDigitDelay() {
		return digitDelay;
	}

	public void setDigitDelay(double digitDelay) {
		this.digitDelay = digitDelay;
	}

	public double getDigitLength() {
		return digitLength;
	}

	public void setDigitLength(double digitLength) {
		this.digitLength = digitLength;
	}

	public void setPRF(double prf) {
		this.prf = prf;
	}

	public double getSamplingFrequency() {
		return samplingFrequency;
	}

	public void setSamplingFrequency(double samplingFrequency) {
		this.samplingFrequency = samplingFrequency;
	}

	public double getPulseWidth() {
		return pulseWidth;
	}

	public void setPulseWidth(double pulseWidth) {
		this.pulseWidth = pulseWidth;
	}

	public void setSaveFMC(boolean saveFMC) {
		this.saveFMC = saveFMC;
	}

	public void setDecimationFactor(int decimationFactor) {
		this.decimationFactor = decimationFactor;
	}

	public void setEnveloppeActif(boolean enveloppeActif) {
		this.enveloppeActif = enveloppeActif;
	}

	public void setDigitDacEnable(boolean digitDacEnable) {
		this.digitDacEnable = digitDacEnable;
	}
}

/*
 * Stand-in for the settings structures library (fr.m2m.settingsstruct, not available here): one
 * salvo, its digitisation window (µs), sampling frequency (MHz), pulse width (ns) and its shots.
 * Nothing here reads its device, averaging, PRF, decimation or processing flags: their setters keep
 * nothing.
 */
package fr.m2m.settingsstruct.impl;

public class SalvoStructBase {

	private ShotStructBase[] shots = new ShotStructBase[0];
	private double digitDelay;
	private double digitLength;
	private double samplingFrequency;
	private double pulseWidth;

	/**
	 * Replaces the salvo's shots with nbShots empty shots.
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
	}

	public void setAverageCount(int averageCount) {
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
	}

	public void setDecimationFactor(int decimationFactor) {
	}

	public void setEnveloppeActif(boolean enveloppeActif) {
	}

	public void setDigitDacEnable(boolean digitDacEnable) {
	}
}

/*
 * Holds TOFD spacing and timing values. pcs and timeDelay can be read back, while the two echo
 * times can only be set here.
 */
package fr.m2m.acquire.capturemodel;

/**
 * TOFD setting of a salvo: probe centre spacing (pcs), time delay and reference echo times.
 */
public class TofdSetting {

	private double pcs;
	private double timeDelay;
	/**
	 * Each time is stored as set. None is computed from pcs or from the other times.
	 */
	private double lateralWaveTime;
	private double backWallEchoTime;

	public double getPcs() {
		return pcs;
	}

	public void setPcs(double pcs) {
		this.pcs = pcs;
	}

	public double getTimeDelay() {
		return timeDelay;
	}

	public void setTimeDelay(double timeDelay) {
		this.timeDelay = timeDelay;
	}

	public void setLateralWaveTime(double lateralWaveTime) {
		this.lateralWaveTime = lateralWaveTime;
	}

	public void setBackWallEchoTime(double backWallEchoTime) {
		this.backWallEchoTime = backWallEchoTime;
	}
}

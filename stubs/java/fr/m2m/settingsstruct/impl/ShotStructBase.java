/*
 * Stand-in for the settings structures library (fr.m2m.settingsstruct, not available here): one
 * shot, the delays (µs) of its emitting and receiving channels; nothing here reads their elements.
 */
package fr.m2m.settingsstruct.impl;

public class ShotStructBase {

	private double[] transmissionDelays = new double[0];
	private double[] receptionDelays = new double[0];

	/**
	 * Allocates nbTransmission emitting and nbReception receiving channels.
	 */
	public void setNbChannels(int nbTransmission, int nbReception) {
		transmissionDelays = new double[nbTransmission];
		receptionDelays = new double[nbReception];
	}

	public void setTransmissionElementAt(int index, int element) {
	}

	public void setTransmissionDelayAt(int index, double delay) {
		transmissionDelays[index] = delay;
	}

	public void setReceptionElementAt(int index, int element) {
	}

	public void setReceptionDelayAt(int index, double delay) {
		receptionDelays[index] = delay;
	}

	/**
	 * @return the shot's largest emission delay, 0 without a channel
	 */
	public double getTransmissionDelayMax() {
		return max(transmissionDelays);
	}

	/**
	 * @return the shot's largest reception delay, 0 without a channel
	 */
	public double getReceptionDelayMax() {
		return max(receptionDelays);
	}

	private static double max(double[] delays) {
		double max = 0;
		for (double delay : delays)
			max = Math.max(max, delay);
		return max;
	}
}

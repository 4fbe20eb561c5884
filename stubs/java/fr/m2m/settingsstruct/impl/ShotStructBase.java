/*
 * Stand-in for the settings structures library (fr.m2m.settingsstruct, not available here): one
 * shot, its emitting and receiving elements with their delays (µs).
 */
package fr.m2m.settingsstruct.impl;

public class ShotStructBase {

	private int[] transmissionElements = new int[0];
	private double[] transmissionDelays = new double[0];
	private int[] receptionElements = new int[0];
	private double[] receptionDelays = new double[0];

	/**
	 * Alloue nbTransmission voies d'émission et nbReception voies de réception.
	 */
	public void setNbChannels(int nbTransmission, int nbReception) {
		transmissionElements = new int[nbTransmission];
		transmissionDelays = new double[nbTransmission];
		receptionElements = new int[nbReception];
		receptionDelays = new double[nbReception];
	}

	public void setTransmissionElementAt(int index, int element) {
		transmissionElements[index] = element;
	}

	public void setTransmissionDelayAt(int index, double delay) {
		transmissionDelays[index] = delay;
	}

	public void setReceptionElementAt(int index, int element) {
		receptionElements[index] = element;
	}

	public void setReceptionDelayAt(int index, double delay) {
		receptionDelays[index] = delay;
	}

	/**
	 * @return le plus grand retard d'émission du tir, 0 sans voie
	 */
	public double getTransmissionDelayMax() {
		return max(transmissionDelays);
	}

	/**
	 * @return le plus grand retard de réception du tir, 0 sans voie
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

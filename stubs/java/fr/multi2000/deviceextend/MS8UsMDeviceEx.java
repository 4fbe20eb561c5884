/*
 * Stand-in for the ultrasonic device of the device layer (fr.multi2000 library, not available
 * here): the ranges (plages) of a device, each a list of the shots (tirs) it fires. Shots are
 * numbered across the ranges of the device; the acquisition engine reads the ranges back to build
 * each trigger.
 */
package fr.multi2000.deviceextend;

import java.util.Map;
import java.util.TreeMap;

public class MS8UsMDeviceEx {

	private final Map<Integer, int[]> plages = new TreeMap<Integer, int[]>();

	/**
	 * Removes all the device's ranges.
	 */
	public void removeAllPlage() {
		plages.clear();
	}

	/**
	 * @param numPlage number of the range
	 * @param numTirs numbers of the range's shots
	 */
	public void addPlage(int numPlage, int[] numTirs) {
		plages.put(numPlage, numTirs.clone());
	}

	/**
	 * Ends the definition of the ranges; the emulated device takes each into account when it is added.
	 */
	public void allPlagesSet() {
	}

	public int getNbPlage() {
		return plages.size();
	}

	/**
	 * @return the range numbers, in order; empty without a range
	 */
	public int[] getPlagesIndex() {
		return plages.keySet().stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * @return the range's shots, null for an unknown range
	 */
	public int[] getNumTirPlage(int numPlage) {
		return plages.get(numPlage);
	}

	/**
	 * @return the count of shots of all the ranges
	 */
	public int getNbTirs() {
		int nbTirs = 0;
		for (int[] tirs : plages.values())
			nbTirs += tirs.length;
		return nbTirs;
	}

	/**
	 * @return the range that fires this shot, -1 if none
	 */
	public int getPlageTir(int numTir) {
		for (Map.Entry<Integer, int[]> plage : plages.entrySet())
			for (int tir : plage.getValue())
				if (tir == numTir)
					return plage.getKey();
		return -1;
	}

	/**
	 * @return the shot's rank in its range, -1 if no range fires it
	 */
	public int getRangTir(int numTir) {
		int[] tirs = getNumTirPlage(getPlageTir(numTir));
		for (int i = 0; tirs != null && i < tirs.length; i++)
			if (tirs[i] == numTir)
				return i;
		return -1;
	}
}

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
	 * Retire toutes les plages de l'appareil.
	 */
	public void removeAllPlage() {
		plages.clear();
	}

	/**
	 * @param numPlage numéro de la plage
	 * @param numTirs numéros des tirs de la plage
	 */
	public void addPlage(int numPlage, int[] numTirs) {
		plages.put(numPlage, numTirs.clone());
	}

	/**
	 * Termine la définition des plages ; l'appareil émulé les prend en compte dès leur ajout.
	 */
	public void allPlagesSet() {
	}

	public int getNbPlage() {
		return plages.size();
	}

	/**
	 * @return les numéros de plage, dans l'ordre ; vide sans plage
	 */
	public int[] getPlagesIndex() {
		return plages.keySet().stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * @return les tirs de la plage, null pour une plage inconnue
	 */
	public int[] getNumTirPlage(int numPlage) {
		return plages.get(numPlage);
	}

	/**
	 * @return le nombre de tirs de toutes les plages
	 */
	public int getNbTirs() {
		int nbTirs = 0;
		for (int[] tirs : plages.values())
			nbTirs += tirs.length;
		return nbTirs;
	}

	/**
	 * @return la plage qui tire ce tir, -1 si aucune
	 */
	public int getPlageTir(int numTir) {
		for (Map.Entry<Integer, int[]> plage : plages.entrySet())
			for (int tir : plage.getValue())
				if (tir == numTir)
					return plage.getKey();
		return -1;
	}

	/**
	 * @return le rang du tir dans sa plage, -1 si aucune plage ne le tire
	 */
	public int getRangTir(int numTir) {
		int[] tirs = getNumTirPlage(getPlageTir(numTir));
		for (int i = 0; tirs != null && i < tirs.length; i++)
			if (tirs[i] == numTir)
				return i;
		return -1;
	}
}

package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Moyennage sur les voies : chaque tir est répété 2^power fois.
 */
public enum EAverageMode {
	AVERAGE_1, AVERAGE_2, AVERAGE_4, AVERAGE_8, AVERAGE_16;

	/**
	 * @return la puissance de 2 du nombre de tirs moyennés
	 */
	public int getPower() {
		return ordinal();
	}

	/**
	 * @return le nombre de tirs moyennés, 1 sans moyennage
	 */
	public int getStep() {
		return 1 << getPower();
	}
}

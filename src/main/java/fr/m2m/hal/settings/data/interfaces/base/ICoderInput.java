package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Réglage d'une entrée codeur.
 */
public interface ICoderInput {

	ECoderTopDetectionMode getTopDetectionMode();

	/**
	 * @return true si le sens du codeur est inversé
	 */
	boolean isInverted();
}

package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * Réglages complets donnés par l'application hôte.
 */
public interface IFullSettingsData {

	/**
	 * @return les codeurs, null en acquisition sans codeur
	 */
	ICoder getCoder();

	ITrigger getTrigger();
}

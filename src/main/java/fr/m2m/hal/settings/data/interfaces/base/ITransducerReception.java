package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Réception : fréquence d'échantillonnage en MHz, moyennage, voies.
 */
public interface ITransducerReception {

	double getSamplingFrequency();

	EAverageMode getAverageMode();

	Set<Integer> getActiveChannels();

	/**
	 * @return la pastille physique de la voie
	 */
	int getChannelMapping(int channel);
}

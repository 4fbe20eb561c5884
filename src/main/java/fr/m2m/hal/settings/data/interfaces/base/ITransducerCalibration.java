package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Gains d'équilibrage des voies d'une sonde.
 */
public interface ITransducerCalibration {

	Set<Integer> getActiveChannels();

	double getBalancingGain(int channel);

	/**
	 * @return la pastille physique de la voie
	 */
	int getChannelMapping(int channel);
}

/*
 * Listed per probe by IFullSettingsDataGeneric; balancing gain and element mapping are both asked
 * per channel.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Balancing gains of a probe's channels.
 */
public interface ITransducerCalibration {

	Set<Integer> getActiveChannels();

	double getBalancingGain(int channel);

	/**
	 * @return the channel's physical element
	 */
	int getChannelMapping(int channel);
}

/*
 * Its EAverageMode gives the repeat count: AVERAGE_4 means 4 shots. Each active channel maps to a
 * physical element.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Reception: sampling frequency in MHz, averaging, channels.
 */
public interface ITransducerReception {

	double getSamplingFrequency();

	EAverageMode getAverageMode();

	Set<Integer> getActiveChannels();

	/**
	 * @return the channel's physical element
	 */
	int getChannelMapping(int channel);
}

/*
 * Shared by a salvo's shots; IPartialSettingsTransducerEmission replaces it for one salvo index.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Emission: tension in V, pulse width in ns.
 */
public interface ITransducerEmission {

	double getPulseTension();

	double getPulseWidth();

	/**
	 * @return the channel's physical element
	 */
	int getChannelMapping(int channel);
}

/*
 * Adds grid indexes into the salvo's time-of-flight buffer: one for the emission and one per
 * reception channel.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Shot of a TFM salvo: time of flight grid index of the emission and of each reception.
 */
public interface ITimeslotTFM extends ITimeslotBase {

	int getEmissionTofGridIndex();

	int getReceptionTofGridIndex(int channel);
}

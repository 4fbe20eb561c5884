/*
 * Emission and reception keep separate channel sets, and each delay getter takes a channel number.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Shot of a salvo: active channels (the probe's channel numbers) and their delays.
 */
public interface ITimeslotBase {

	Set<Integer> getEmissionActiveChannels();

	Set<Integer> getReceptionActiveChannels();

	double getEmissionDelay(int channel);

	double getReceptionDelay(int channel);
}

package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Tir d'une salve : voies actives (numéros de voie de la sonde) et leurs retards.
 */
public interface ITimeslotBase {

	Set<Integer> getEmissionActiveChannels();

	Set<Integer> getReceptionActiveChannels();

	double getEmissionDelay(int channel);

	double getReceptionDelay(int channel);
}

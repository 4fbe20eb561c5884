package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Déclenchement des acquisitions : pas codeur en tops ou fréquence du timer en Hz.
 */
public interface ITrigger {

	ETriggerType getType();

	int getCoderStep();

	double getTimerFrequency();
}

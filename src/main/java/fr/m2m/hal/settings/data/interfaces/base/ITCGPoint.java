package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Point d'une courbe TCG.
 */
public interface ITCGPoint {

	double getTime();

	double getGain();
}

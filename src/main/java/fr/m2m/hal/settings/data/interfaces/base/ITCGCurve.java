package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

/**
 * Courbe TCG : gains en dB à des temps en ns.
 */
public interface ITCGCurve {

	List<ITCGPoint> getPoints();

	/**
	 * @return true si la courbe suit la dernière porte de la salve
	 */
	boolean isSynchronized();

	double getGainOffset();
}

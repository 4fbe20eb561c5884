/*
 * Held per shot by ITimeslot, or per column by ISalvoTFM.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

/**
 * TCG curve: gains in dB at times in ns.
 */
public interface ITCGCurve {

	List<ITCGPoint> getPoints();

	/**
	 * @return true when the curve follows the salvo's last gate
	 */
	boolean isSynchronized();

	double getGainOffset();
}

package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Shot of a gated salvo.
 */
public interface ITimeslot extends ITimeslotBase {

	/**
	 * @return the shot's TCG curve, null if none
	 */
	ITCGCurve getTCGCurve();
}

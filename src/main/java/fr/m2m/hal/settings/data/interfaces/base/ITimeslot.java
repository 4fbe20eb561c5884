package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Tir d'une salve à portes.
 */
public interface ITimeslot extends ITimeslotBase {

	/**
	 * @return la courbe TCG du tir, null sans TCG
	 */
	ITCGCurve getTCGCurve();
}

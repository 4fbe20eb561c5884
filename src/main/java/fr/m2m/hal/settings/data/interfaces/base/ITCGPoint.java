/*
 * One entry in the ordered point list of an ITCGCurve.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Point of a TCG curve.
 */
public interface ITCGPoint {

	double getTime();

	double getGain();
}

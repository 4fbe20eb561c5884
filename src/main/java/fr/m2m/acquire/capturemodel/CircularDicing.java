/*
 * Holds the diameter of a circular element. ElementDicing copies it through getDiameter and
 * setDiameter.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Circular single element, of the given diameter (mm).
 */
public class CircularDicing {

	private double diameter;

	public double getDiameter() {
		return diameter;
	}

	public void setDiameter(double diameter) {
		this.diameter = diameter;
	}
}

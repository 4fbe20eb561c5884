/*
 * Holds a cylinder's sizes and opening angle, with every value stored unchecked.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Cylinder or cylinder sector: dimensions in mm, opening angle in degrees.
 */
public class Cylinder {

	private double length;
	private double thickness;
	/**
	 * The radii and the thickness are independent fields. Setting radii of 100 and 110 leaves the
	 * thickness at its old value rather than 10, so callers must keep the three consistent.
	 */
	private double internalRadius;
	private double externalRadius;
	private double openingAngle;

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getThickness() {
		return thickness;
	}

	public void setThickness(double thickness) {
		this.thickness = thickness;
	}

	public double getInternalRadius() {
		return internalRadius;
	}

	public void setInternalRadius(double internalRadius) {
		this.internalRadius = internalRadius;
	}

	public double getExternalRadius() {
		return externalRadius;
	}

	public void setExternalRadius(double externalRadius) {
		this.externalRadius = externalRadius;
	}

	/**
	 * openingAngle has a setter only and cannot be read back through this class.
	 */
	public void setOpeningAngle(double openingAngle) {
		this.openingAngle = openingAngle;
	}
}

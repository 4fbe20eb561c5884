/*
 * Holds a bead's height and length, which can be read back, and its angle, which can only be set
 * here.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Weld bead (back strip): height and length in mm, angle in degrees.
 */
public class WeldBead {

	private double height;
	private double length;
	private double angle;

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}
}

/*
 * Holds a plane block's width, length and thickness. The values are stored unchecked, so zero or
 * negative sizes pass through.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Plane block, dimensions in mm.
 */
public class Plane {

	private double width;
	private double length;
	private double thickness;

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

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
}

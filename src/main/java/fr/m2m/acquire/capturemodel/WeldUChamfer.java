/*
 * Mutable holder of a U chamfer's radius and angle, written through setters that check no range.
 */
package fr.m2m.acquire.capturemodel;

/**
 * U chamfer: bottom radius in mm, angle in degrees.
 */
public class WeldUChamfer {

	private double radius;
	private double angle;

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}
}

/*
 * Mutable holder of a V chamfer's single angle, read and written without checks.
 */
package fr.m2m.acquire.capturemodel;

/**
 * V chamfer: angle in degrees.
 */
public class WeldVChamfer {

	private double angle;

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}
}

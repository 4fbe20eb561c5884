/*
 * Holds a sectorial sweep's angle range and step, and the range of elements that fire.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Sectorial sweep: the elements firstElement to lastElement fire at angles from initialAngle to
 * finalAngle by angleStep (degrees).
 */
public class SectorialSweep {

	/**
	 * The angles are stored as given. Nothing checks that initialAngle is at most finalAngle, and
	 * an angleStep of 0 is accepted.
	 */
	private double initialAngle;
	private double finalAngle;
	private double angleStep;
	private int firstElement;
	private int lastElement;

	public double getInitialAngle() {
		return initialAngle;
	}

	public void setInitialAngle(double initialAngle) {
		this.initialAngle = initialAngle;
	}

	public double getFinalAngle() {
		return finalAngle;
	}

	public void setFinalAngle(double finalAngle) {
		this.finalAngle = finalAngle;
	}

	public double getAngleStep() {
		return angleStep;
	}

	public void setAngleStep(double angleStep) {
		this.angleStep = angleStep;
	}

	public int getFirstElement() {
		return firstElement;
	}

	public void setFirstElement(int firstElement) {
		this.firstElement = firstElement;
	}

	public int getLastElement() {
		return lastElement;
	}

	public void setLastElement(int lastElement) {
		this.lastElement = lastElement;
	}
}

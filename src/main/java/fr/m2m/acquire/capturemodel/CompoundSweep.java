/*
 * Holds a compound sweep's element range, aperture size, element step and angle range, filled
 * through setters.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Compound sweep: a linear sweep of the aperture combined with an angular sweep at each position.
 */
public class CompoundSweep {

	/**
	 * The element bounds are stored as given. Nothing checks that firstElement is at most
	 * lastElement, or that the aperture fits inside that range.
	 */
	private int firstElement;
	private int lastElement;
	private int elementCount;
	private double step;
	/**
	 * The angle fields follow the same initial, final and step layout as SectorialSweep, while the
	 * element fields follow LinearSweep.
	 */
	private double initialAngle;
	private double finalAngle;
	private double angleStep;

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

	/**
	 * elementCount can be set but has no getter in this class.
	 */
	public void setElementCount(int elementCount) {
		this.elementCount = elementCount;
	}

	public double getStep() {
		return step;
	}

	public void setStep(double step) {
		this.step = step;
	}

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
}

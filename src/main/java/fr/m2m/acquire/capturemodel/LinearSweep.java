/*
 * Holds a fixed-angle linear sweep's element range, aperture size and step.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Linear electronic sweep: an aperture of elementCount elements moved by step elements from
 * firstElement to lastElement, at a fixed angle.
 */
public class LinearSweep {

	/**
	 * angle has a setter only. It cannot be read back through this class.
	 */
	private double angle;
	private int firstElement;
	private int lastElement;
	private int elementCount;
	private double step;

	public void setAngle(double angle) {
		this.angle = angle;
	}

	/**
	 * The bounds, count and step are stored unchecked. For example, a firstElement greater than
	 * lastElement is accepted as given.
	 */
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

	public int getElementCount() {
		return elementCount;
	}

	public void setElementCount(int elementCount) {
		this.elementCount = elementCount;
	}

	public double getStep() {
		return step;
	}

	public void setStep(double step) {
		this.step = step;
	}
}

/*
 * Holds a rectangular dicing's element array, counts, pitches and gaps. setEqualTo copies another
 * dicing.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Rectangular dicing: element counts, pitches and gaps (mm) along the longitudinal and transverse
 * axes, and the channel of each element.
 */
public class RectangularDicing {

	/**
	 * This array is stored separately from the two counts. Nothing here ties its length to
	 * longiElementCount times transElementCount.
	 */
	private int[] elements;
	private int longiElementCount;
	private int transElementCount;
	private double longiPitch;
	/**
	 * Each pitch and gap is its own field. None is computed from another.
	 */
	private double longiGap;
	private double transPitch;
	private double transGap;

	public int[] getElements() {
		return elements;
	}

	/**
	 * Keeps the caller's array. Only setEqualTo clones it.
	 */
	public void setElements(int[] elements) {
		this.elements = elements;
	}

	public void setLongiElementCount(int longiElementCount) {
		this.longiElementCount = longiElementCount;
	}

	public void setTransElementCount(int transElementCount) {
		this.transElementCount = transElementCount;
	}

	public double getLongiPitch() {
		return longiPitch;
	}

	public void setLongiPitch(double longiPitch) {
		this.longiPitch = longiPitch;
	}

	public double getLongiGap() {
		return longiGap;
	}

	public void setLongiGap(double longiGap) {
		this.longiGap = longiGap;
	}

	public void setTransPitch(double transPitch) {
		this.transPitch = transPitch;
	}

	public void setTransGap(double transGap) {
		this.transGap = transGap;
	}

	/**
	 * Makes this dicing a copy of the given one, with its own element array.
	 */
	public void setEqualTo(RectangularDicing rectangularDicing) {
		// Only the array needs cloning. The other fields are primitives, so plain assignment
		// already copies them.
		elements = rectangularDicing.elements == null ? null : rectangularDicing.elements.clone();
		longiElementCount = rectangularDicing.longiElementCount;
		transElementCount = rectangularDicing.transElementCount;
		longiPitch = rectangularDicing.longiPitch;
		longiGap = rectangularDicing.longiGap;
		transPitch = rectangularDicing.transPitch;
		transGap = rectangularDicing.transGap;
	}
}

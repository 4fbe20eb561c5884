/*
 * Holds the per-element balancing arrays and can copy another balancing into this one.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Element balancing of a probe: defective and disabled elements and per-element gains, null when
 * not known.
 */
public class ElementBalancing {

	private int[] defectivedElements;
	private int[] disabledElements;
	private double[] gains;

	/**
	 * The setters keep the caller's arrays. Only setEqualTo makes independent copies.
	 */
	public void setDefectivedElements(int[] defectivedElements) {
		this.defectivedElements = defectivedElements;
	}

	public void setDisabledElements(int[] disabledElements) {
		this.disabledElements = disabledElements;
	}

	public void setGains(double[] gains) {
		this.gains = gains;
	}

	/**
	 * Makes this balancing a copy of the given one, with its own arrays.
	 */
	public void setEqualTo(ElementBalancing elementBalancing) {
		// Each array is cloned when present, and a null array is carried over as null. Later
		// changes to the source's arrays therefore cannot reach this one. A null argument throws.
		defectivedElements = elementBalancing.defectivedElements == null ? null : elementBalancing.defectivedElements.clone();
		disabledElements = elementBalancing.disabledElements == null ? null : elementBalancing.disabledElements.clone();
		gains = elementBalancing.gains == null ? null : elementBalancing.gains.clone();
	}
}

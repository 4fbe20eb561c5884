/*
 * Holds a butt weld's codes, gap, heat affected zone and chamfers, filled through setters.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Butt weld: orientation (0 plane, 1 cylindrical), symmetry (0 symmetric, 1 not symmetric), gap
 * in mm, heat affected zone and chamfers, top before bottom.
 */
public class BasicWeld {

	/**
	 * Both codes are stored as raw ints, and no setter checks them against the values listed for
	 * the class.
	 */
	private int orientationInt;
	private int symmetryInt;
	private double gap;
	private Haz haz;
	private WeldChamfer[] weldChamfers;

	public void setOrientationInt(int orientationInt) {
		this.orientationInt = orientationInt;
	}

	public int getSymmetryInt() {
		return symmetryInt;
	}

	public void setSymmetryInt(int symmetryInt) {
		this.symmetryInt = symmetryInt;
	}

	public void setGap(double gap) {
		this.gap = gap;
	}

	public void setHaz(Haz haz) {
		this.haz = haz;
	}

	public WeldChamfer[] getWeldChamfers() {
		return weldChamfers;
	}

	/**
	 * Keeps the caller's array rather than a copy, so its slots stay shared with the caller.
	 */
	public void setWeldChamfers(WeldChamfer[] weldChamfers) {
		this.weldChamfers = weldChamfers;
	}
}

/*
 * Holds the joined geometries and the weld placement as set. The geometry array is kept by
 * reference, so later changes to the caller's array show through here.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Two geometries joined by a weld (tee weld or nozzle), with the weld angle (degrees) and offset
 * (mm).
 */
public class Assembly {

	private Geometry[] geometrys;
	private double weldAngle;
	private double weldOffset;

	public void setGeometrys(Geometry[] geometrys) {
		this.geometrys = geometrys;
	}

	public void setWeldAngle(double weldAngle) {
		this.weldAngle = weldAngle;
	}

	public void setWeldOffset(double weldOffset) {
		this.weldOffset = weldOffset;
	}
}

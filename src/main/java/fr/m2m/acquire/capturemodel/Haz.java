/*
 * Write-only holder for a heat affected zone's type and width, filled through setters.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Heat affected zone of a weld: type 0 straight, 1 along the bevel; width in mm.
 */
public class Haz {

	private int type;
	private double width;

	public void setType(int type) {
		this.type = type;
	}

	public void setWidth(double width) {
		this.width = width;
	}
}

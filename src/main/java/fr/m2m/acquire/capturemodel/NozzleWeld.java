/*
 * Write-only holder: both fillet radii can be set, and neither has a getter in this class.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Nozzle weld: inner and outer fillet radii in mm.
 */
public class NozzleWeld {

	private double innerRadius;
	private double outerRadius;

	public void setInnerRadius(double innerRadius) {
		this.innerRadius = innerRadius;
	}

	public void setOuterRadius(double outerRadius) {
		this.outerRadius = outerRadius;
	}
}

/*
 * Stand-in for the maths library's 2D zone (fr.m2m.maths, not available here): a rectangle
 * sampled on a grid, from min to max by step on each axis.
 */
package fr.m2m.maths;

public class Zone2D {

	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private double stepX = 1;
	private double stepY = 1;

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

	public void setStepX(double stepX) {
		this.stepX = stepX;
	}

	public void setStepY(double stepY) {
		this.stepY = stepY;
	}

	/**
	 * @return the grid's count of points in X, bounds included: 0 to 99 by step 1 gives 100
	 */
	public int getWidthPt() {
		return (int) Math.round((maxX - minX) / stepX) + 1;
	}

	/**
	 * @return the grid's count of points in Y, bounds included
	 */
	public int getHeightPt() {
		return (int) Math.round((maxY - minY) / stepY) + 1;
	}
}

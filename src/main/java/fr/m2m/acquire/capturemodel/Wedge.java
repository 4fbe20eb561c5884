/*
 * Holds a wedge's type, sizes, beam exit offset and speed, plus an angled part used for type 1.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Wedge of a transducer. Type 0 is a direct wedge (immersion, made of the couplant), type 1 an
 * angled wedge described by angledWedge. Lengths in mm, speed in m/s.
 */
public class Wedge {

	private int type;
	private double width;
	private double height;
	private double length;
	private double beamExitOffset;
	/**
	 * This speed is a separate field from the Material inside angledWedge, and neither is derived
	 * from the other.
	 */
	private double lwSpeed;
	/**
	 * Setting type to 1 does not create this object, so it can still be null whatever the type.
	 */
	private AngledWedge angledWedge;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * width has a setter only and cannot be read back through this class.
	 */
	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getBeamExitOffset() {
		return beamExitOffset;
	}

	public void setBeamExitOffset(double beamExitOffset) {
		this.beamExitOffset = beamExitOffset;
	}

	public double getLwSpeed() {
		return lwSpeed;
	}

	public void setLwSpeed(double lwSpeed) {
		this.lwSpeed = lwSpeed;
	}

	public AngledWedge getAngledWedge() {
		return angledWedge;
	}

	public void setAngledWedge(AngledWedge angledWedge) {
		this.angledWedge = angledWedge;
	}
}

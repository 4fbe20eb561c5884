/*
 * Holds a named material whose two wave speeds can be read back, while its density can only be set
 * here.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Isotropic material: density in g/cm3, longitudinal and shear wave speeds in m/s.
 */
public class Material {

	private String name;
	private double density;
	/**
	 * The speeds are plain doubles. Nothing checks that they are positive or that swSpeed is below
	 * lwSpeed.
	 */
	private double lwSpeed;
	private double swSpeed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDensity(double density) {
		this.density = density;
	}

	public double getLwSpeed() {
		return lwSpeed;
	}

	public void setLwSpeed(double lwSpeed) {
		this.lwSpeed = lwSpeed;
	}

	public double getSwSpeed() {
		return swSpeed;
	}

	public void setSwSpeed(double swSpeed) {
		this.swSpeed = swSpeed;
	}
}

/*
 * Tagged holder whose type says which shape field to read. Setting type neither creates nor clears
 * the shape fields, so readers must check both the type and null.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Geometry of a specimen. Type 0 is a plane, 1 a cylinder, 2 an assembly of geometries, 3 a CAD
 * part with no shape in this model.
 */
public class Geometry {

	private int type;
	private Plane plane;
	private Cylinder cylinder;
	private Assembly assembly;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Plane getPlane() {
		return plane;
	}

	public void setPlane(Plane plane) {
		this.plane = plane;
	}

	public Cylinder getCylinder() {
		return cylinder;
	}

	public void setCylinder(Cylinder cylinder) {
		this.cylinder = cylinder;
	}

	/**
	 * assembly can be set but not read back in this class.
	 */
	public void setAssembly(Assembly assembly) {
		this.assembly = assembly;
	}
}

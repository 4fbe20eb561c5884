/*
 * Holds a named specimen's geometry, material and optional weld, keeping the objects passed to the
 * setters by reference.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Inspected specimen: its geometry, its material and its weld (null when it has none).
 */
public class Specimen {

	private String name;
	private Geometry geometry;
	private Material material;
	private Weld weld;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public Material getMaterial() {
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public Weld getWeld() {
		return weld;
	}

	/**
	 * Passing null removes the weld. getWeld then returns null, which readers must check.
	 */
	public void setWeld(Weld weld) {
		this.weld = weld;
	}
}

/*
 * Holds the angled part of a wedge, filled field by field through setters. Of its fields, only
 * waveType can be read back in this class.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Angled part of a wedge: its material, the wave type in the specimen (0 LW, 1 SW) and the
 * incident and refracted angles in degrees.
 */
public class AngledWedge {

	private Material material;
	private int waveType;
	private double orthoHeight;
	/**
	 * Both angles are stored as given. Nothing here derives one angle from the other or from the
	 * material's speeds.
	 */
	private double incidentAngle;
	private double refractedAngle;

	public void setMaterial(Material material) {
		this.material = material;
	}

	public int getWaveType() {
		return waveType;
	}

	public void setWaveType(int waveType) {
		this.waveType = waveType;
	}

	public void setOrthoHeight(double orthoHeight) {
		this.orthoHeight = orthoHeight;
	}

	public void setIncidentAngle(double incidentAngle) {
		this.incidentAngle = incidentAngle;
	}

	public void setRefractedAngle(double refractedAngle) {
		this.refractedAngle = refractedAngle;
	}
}

/*
 * Holds a tee weld's per-face chamfers and beads, set either as whole arrays or slot by slot.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Tee weld: one chamfer and one weld bead per face, a null slot for a face without.
 */
public class TeeWeld {

	private WeldChamfer[] weldChamfers;
	private WeldBead[] weldBeads;

	public void setWeldChamfers(WeldChamfer[] weldChamfers) {
		this.weldChamfers = weldChamfers;
	}

	/**
	 * Writes into the array already set. It throws if setWeldChamfers was never called, or if
	 * index is outside that array.
	 */
	public void setWeldChamfersAt(WeldChamfer weldChamfer, int index) {
		this.weldChamfers[index] = weldChamfer;
	}

	public void setWeldBeads(WeldBead[] weldBeads) {
		this.weldBeads = weldBeads;
	}

	/**
	 * Has the same precondition as setWeldChamfersAt, applied to the array from setWeldBeads.
	 */
	public void setWeldBeadsAt(WeldBead weldBead, int index) {
		this.weldBeads[index] = weldBead;
	}
}

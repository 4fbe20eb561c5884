/*
 * Holds a chamfer's stages as an array, set whole or one slot at a time.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Chamfer made of several stages, one chamfer each.
 */
public class WeldMultiChamfer {

	private WeldChamfer[] weldChamfers;

	public void setWeldChamfers(WeldChamfer[] weldChamfers) {
		this.weldChamfers = weldChamfers;
	}

	public void setWeldChamfersAt(WeldChamfer weldChamfer, int index) {
		// The array must have been set first, and index must lie within its length.
		this.weldChamfers[index] = weldChamfer;
	}
}

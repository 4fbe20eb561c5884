/*
 * Stand-in for the GPU TFM (total focusing method) computation library: its open and close. This
 * machine has no GPU, so an open on the GPU fails and an open on the CPU succeeds.
 */
package fr.cea.common.pp.wc;

public class tfm {

	private boolean opened;

	/**
	 * @param useGPU true to compute on the GPU, false on the CPU
	 * @param status receives 0 when the open succeeds, -1 when no GPU is found
	 * @return true when the library is open
	 */
	public boolean open(boolean useGPU, int[] status) {
		opened = !useGPU;
		status[0] = opened ? 0 : -1;
		return opened;
	}

	public void close() {
		opened = false;
	}
}

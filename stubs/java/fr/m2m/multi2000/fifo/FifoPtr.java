/*
 * Stand-in for the read pointer of the acquisition engine's fifos (fr.m2m.multi2000 library, not
 * available here): where a consumer's readable cells start and how many are ready.
 */
package fr.m2m.multi2000.fifo;

public class FifoPtr {

	/** Position in the fifo buffer of the first readable cell, in bytes */
	public int dataPtr;
	/** Count of cells ready to be read from dataPtr */
	public int nbCellsReady;
}

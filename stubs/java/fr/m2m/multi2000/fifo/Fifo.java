/*
 * Stand-in for a fifo of the acquisition engine (fr.m2m.multi2000 library, not available here): a
 * ring buffer of cells, one per trigger, all of one size, written by the sequencer and read by the
 * consumers that registered. A cell is free again once every consumer has read it.
 */
package fr.m2m.multi2000.fifo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Fifo {

	/** The cells, back to back, in native byte order */
	public final ByteBuffer buff;
	private final int nbCells;
	private long cellsWritten;
	private long bytesWritten;
	private final List<Object> consommateurs = new ArrayList<Object>();
	private final List<long[]> lectures = new ArrayList<long[]>();

	public Fifo(int cellSize, int nbCells) {
		this.nbCells = nbCells;
		buff = ByteBuffer.allocateDirect(cellSize * nbCells).order(ByteOrder.nativeOrder());
	}

	/**
	 * @return the consumer's number, which names it in its reads and releases; it reads from the
	 *         next cell written
	 */
	public synchronized int addConsom(Object consommateur) {
		consommateurs.add(consommateur);
		lectures.add(new long[] { cellsWritten, bytesWritten });
		return consommateurs.size() - 1;
	}

	/**
	 * The consumer no longer holds cells back; its number stays taken.
	 */
	public synchronized void removeConsom(Object consommateur) {
		int index = consommateurs.indexOf(consommateur);
		if (index >= 0) {
			consommateurs.set(index, null);
			lectures.set(index, null);
		}
	}

	/**
	 * @return the consumer's readable cells, or null when fewer than nbCellsMin are ready
	 */
	public synchronized FifoPtr getReadableCells(int numConsom, int nbCellsMin) {
		long[] lecture = lectures.get(numConsom);
		if (lecture == null || cellsWritten - lecture[0] < nbCellsMin)
			return null;
		FifoPtr ptr = new FifoPtr();
		ptr.nbCellsReady = (int) (cellsWritten - lecture[0]);
		ptr.dataPtr = buff.capacity() == 0 ? 0 : (int) (lecture[1] % buff.capacity());
		return ptr;
	}

	/**
	 * Frees for this consumer the nbCells cells it has read, nbBytes bytes in all.
	 */
	public synchronized void datasReaden(int numConsom, int nbBytes, int nbCells) {
		long[] lecture = lectures.get(numConsom);
		if (lecture != null) {
			lecture[0] += nbCells;
			lecture[1] += nbBytes;
		}
	}

	/**
	 * @return true when a cell is free for every consumer
	 */
	public synchronized boolean hasRoom() {
		for (long[] lecture : lectures)
			if (lecture != null && cellsWritten - lecture[0] >= nbCells)
				return false;
		return true;
	}

	/**
	 * Writes the cell in the next free place; the caller checked hasRoom.
	 *
	 * @return the cell's position in the buffer
	 */
	public synchronized int write(ByteBuffer cell) {
		ByteBuffer dest = buff.duplicate();
		int position = buff.capacity() == 0 ? 0 : (int) (bytesWritten % buff.capacity());
		dest.position(position);
		bytesWritten += cell.remaining();
		dest.put(cell);
		cellsWritten++;
		return position;
	}
}

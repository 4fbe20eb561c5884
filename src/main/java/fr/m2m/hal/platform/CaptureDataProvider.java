/*
 * A consumer thread that reads acquisition frames from three FIFOs (descriptor, data and AD) and
 * hands them to readers through lock/unlock pairs. fifosSet registers it as a consumer on each
 * FIFO, and finished unregisters it. A lock takes the readable cells of all three FIFOs, points
 * fifoOutDesc and frameInfo at them, and on the first lock initializes frameInfo and
 * frameExtractor. The matching unlock reports those cells as read so the FIFOs can advance. All
 * lock counters and pointer updates are guarded by the lockLossLess monitor.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.platform.access.PantherFrameExtractor;
import fr.m2m.hal.platform.access.PantherFrameInfo;
import fr.m2m.lib.tools.ToolThread;
import fr.m2m.multi2000.fifo.FifoPtr;
import fr.m2m.multi2000.sequencer.AcquisitionEngine;
import fr.m2m.multi2000.sequencer.DataUserThread;
import fr.m2m.multi2000.sequencer.FifoOutDesc;

public class CaptureDataProvider extends DataUserThread {


	/**
	 * Monitor for both lock counters, the FIFO pointers and the read reports; doRun also waits on
	 * it at shutdown so open lossless locks can finish.
	 */
	public final Object lockLossLess = new Object();

	/**
	 * Count of nested lossless locks: only the 0 to 1 lock fetches cells and only the 1 to 0
	 * unlock reports one frame read.
	 */
	public int nbLockLossLess = 0;
	/**
	 * Count of nested visualization locks, with the same first-lock and last-unlock rule as
	 * nbLockLossLess.
	 */
	public int nbLockVisu = 0;

	public PlatformPanther platform;
	public AcquisitionEngine engine;

	// Frame
	public PantherFrameInfo frameInfo = new PantherFrameInfo();
	public PantherFrameExtractor frameExtractor = new PantherFrameExtractor();

	/**
	 * Set by the first successful lock once frameInfo and frameExtractor are initialized; finished
	 * clears it so the next lock reinitializes them.
	 */
	public boolean isInit = false;

	/**
	 * While true, a visualization unlock leaves its cells in the FIFOs, so lossless readers can
	 * still see every frame; start, pause and resume set it from the current mode.
	 */
	public boolean useLockLess = true;
	/**
	 * Smallest ready-cell count over the three FIFOs, so only frames complete in all three are
	 * used; for example desc 5, data 3 and AD 4 give 3.
	 */
	public int nbCellReadyReglage;

	private boolean hasRead = false;


	/**
	 * Constructor
	 */
	public CaptureDataProvider() {
	}


	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(PlatformPanther platform) {
		this.platform = platform;
	}


	/**
	 * @param engine the engine to set
	 */
	public void setEngine(AcquisitionEngine engine) {
		this.engine = engine;
	}


	@Override
	public void setFifoDesc(FifoOutDesc fifoDesc) {
		super.setFifoDesc(fifoDesc);
	}


	/**
	 * Registers on each non-null FIFO and keeps the consumer index that every later
	 * getReadableCells and datasReaden call needs, so it must run before any lock.
	 */
	public void fifosSet() {
		if (fifoDesc != null) {
			numConsomDesc = fifoDesc.addConsom(this);
		}

		if (fifoData != null) {
			numConsomData = fifoData.addConsom(this);
		}


		if (fifoAD != null) {
			numConsomAD = fifoAD.addConsom(this);
		}
	}


	/**
	 * Used to start acq
	 */
	@Override
	public void start() {

		// Only the recording modes and visualization with lossless keep frames for lossless
		// readers; every other mode lets visualization unlocks consume them.
		if (platform.getCurrentMode() == EAcquisitionMode.RECORDING
				|| platform.getCurrentMode() == EAcquisitionMode.RECORDING_SNAPSHOT
				|| platform.getCurrentMode() == EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS) {
			useLockLess = true;
		}
		else {
			useLockLess = false;
		}

		// Counters are reset before the thread starts, so unmatched locks from a previous run
		// cannot block consumption or the shutdown wait.
		nbLockVisu = 0;
		nbLockLossLess = 0;
		hasRead = false;

		paused = false;

		super.start();
	}


	public boolean paused = false;


	/**
	 * In plain VISUALIZATION mode, pausing also lets visualization unlocks consume cells; setting
	 * paused makes doRun drain the FIFOs.
	 */
	public void pause() {
		if (platform.getCurrentMode() == EAcquisitionMode.VISUALIZATION) {
			useLockLess = false;
		}

		paused = true;
	}


	public void resume() {
		// Outside plain VISUALIZATION mode, cells are again held back for lossless readers.
		if (platform.getCurrentMode() != EAcquisitionMode.VISUALIZATION) {
			useLockLess = true;
		}
		paused = false;
	}


	/**
	 * Unregisters from each non-null FIFO and clears isInit, so a later lock must rebuild the
	 * frame objects.
	 */
	public void finished() {
		if (fifoDesc != null) {
			fifoDesc.removeConsom(this);
		}

		if (fifoData != null) {
			fifoData.removeConsom(this);
		}

		if (fifoAD != null) {
			fifoAD.removeConsom(this);
		}

		isInit = false;
	}


	/**
	 * This method is called periodically by thread
	 */
	public void doRun() throws Exception {

		while (isAlive) {
			ToolThread.sleep(10);

			// While paused, every frame that is complete in all three FIFOs is reported read every
			// 10 ms, so this consumer still advances without a reader.
			if (paused) {

				FifoPtr fifoDescPtr = fifoDesc.getReadableCells(numConsomDesc, 1);
				FifoPtr fifoDataPtr = fifoData.getReadableCells(numConsomData, 1);
				FifoPtr fifoADPtr = fifoAD.getReadableCells(numConsomAD, 1);

				if (fifoDescPtr != null && fifoDataPtr != null && fifoADPtr != null) {
					// On calcule le nombre maxi de trames complète pour lesquelles on a rempli le tableau
					nbCellReadyReglage = Math.min(fifoDescPtr.nbCellsReady, fifoDataPtr.nbCellsReady);
					nbCellReadyReglage = Math.min(nbCellReadyReglage, fifoADPtr.nbCellsReady);

					// Each amount is the per-cell size times the cell count; for example 3 ready
					// cells with a per-cell AD size of 64 report 192.
					int nbDataTake = fifoOutDesc.computeControleDataSize() * nbCellReadyReglage;
					int nbADTake = fifoOutDesc.controleADSize * nbCellReadyReglage;
					int nbDescTake = fifoOutDesc.controleDescSize * nbCellReadyReglage;

					fifoData.datasReaden(numConsomData, nbDataTake, nbCellReadyReglage);
					fifoDesc.datasReaden(numConsomDesc, nbDescTake, nbCellReadyReglage);
					fifoAD.datasReaden(numConsomAD, nbADTake, nbCellReadyReglage);

				}
			}

		}

		// After the loop ends, waits for open lossless locks for at most 100 × 10 ms, about one
		// second, then returns whatever the count is. Each wait frees the monitor for the unlocks.
		synchronized (lockLossLess) {
			int maxpass = 100;

			while (nbLockLossLess > 0 && maxpass > 0) {
				lockLossLess.wait(10);
				maxpass--;
			}
		}

	}

	public long lastTime = 0;


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.access.IFrameExtractor#lockVizualisationFrame()
	 */
	public boolean lockVizualisationFrame() {

		// Only the first nested visualization lock fetches cells; later ones reuse the pointers
		// already set, and the method returns true.
		synchronized (lockLossLess) {
			hasRead = true;
			nbLockVisu++;

			if (nbLockVisu == 1) {
				FifoPtr fifoDescPtr = fifoDesc.getReadableCells(numConsomDesc, 1);
				FifoPtr fifoDataPtr = fifoData.getReadableCells(numConsomData, 1);
				FifoPtr fifoADPtr = fifoAD.getReadableCells(numConsomAD, 1);

				if (fifoDescPtr == null || fifoDataPtr == null || fifoADPtr == null) {
					// The increment is undone, so a failed lock needs no matching unlock.
					nbLockVisu--;
					return false;
				}

				// On calcule le nombre maxi de trames complète pour lesquelles on a rempli le tableau
				nbCellReadyReglage = Math.min(fifoDescPtr.nbCellsReady, fifoDataPtr.nbCellsReady);
				nbCellReadyReglage = Math.min(nbCellReadyReglage, fifoADPtr.nbCellsReady);

				// Pointers and offsets must be set before frameInfo reads the frame addresses.
				fifoOutDesc.setPointeurFifoData(fifoDataPtr);
				fifoOutDesc.setPointeurFifoDesc(fifoDescPtr);
				fifoOutDesc.setPointeurFifoAD(fifoADPtr);

				fifoOutDesc.initAllOffsets();

				if (!isInit) {
					// frameInfo is initialized before frameExtractor because the extractor is
					// given frameInfo.
					frameInfo.init(fifoOutDesc, engine, platform);
					frameExtractor.init(frameInfo, platform, fifoOutDesc);

					// Info à analyser que si engine
					frameInfo.setAdressFrame(fifoDescPtr, fifoDataPtr, fifoADPtr);

					isInit = true;
				}
				else {
					frameInfo.setAdressFrame(fifoDescPtr, fifoDataPtr, fifoADPtr);
				}

			}
		}

		return true;
	}


	/**
	 * @see fr.m2m.hal.access.IFrameExtractor#unlockVizualisationFrame()
	 */
	public void unlockVizualisationFrame() {
		synchronized (lockLossLess) {
			nbLockVisu--;

			// Cells are consumed only after the last visualization unlock, and only when not
			// holding them for lossless readers; then all cells counted at lock time are reported
			// read at once.
			if (useLockLess || nbLockVisu != 0) {
				return;
			}

			int nbDataTake = fifoOutDesc.computeControleDataSize() * nbCellReadyReglage;
			int nbADTake = fifoOutDesc.controleADSize * nbCellReadyReglage;
			int nbDescTake = fifoOutDesc.controleDescSize * nbCellReadyReglage;

			fifoData.datasReaden(numConsomData, nbDataTake, nbCellReadyReglage);
			fifoDesc.datasReaden(numConsomDesc, nbDescTake, nbCellReadyReglage);
			fifoAD.datasReaden(numConsomAD, nbADTake, nbCellReadyReglage);
		}
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.access.IFrameExtractor#lockLossLessFrame()
	 */
	public boolean lockLossLessFrame() {
		// Same fetch logic as the visualization lock, but without updating nbCellReadyReglage,
		// since a lossless unlock always consumes exactly one cell.
		synchronized (lockLossLess) {
			nbLockLossLess++;

			if (nbLockLossLess == 1) {

				FifoPtr fifoDescPtr = fifoDesc.getReadableCells(numConsomDesc, 1);
				FifoPtr fifoDataPtr = fifoData.getReadableCells(numConsomData, 1);
				FifoPtr fifoADPtr = fifoAD.getReadableCells(numConsomAD, 1);

				if (fifoDescPtr == null || fifoDataPtr == null || fifoADPtr == null) {
					System.out.println("Stopped");
					// The count is rolled back, so a failed lock needs no matching unlock.
					nbLockLossLess--;
					return false;
				}

				fifoOutDesc.setPointeurFifoData(fifoDataPtr);
				fifoOutDesc.setPointeurFifoDesc(fifoDescPtr);
				fifoOutDesc.setPointeurFifoAD(fifoADPtr);
				fifoOutDesc.initAllOffsets();

				if (!isInit) {
					frameInfo.init(fifoOutDesc, engine, platform);
					frameExtractor.init(frameInfo, platform, fifoOutDesc);

					// Info à analyser que si engine
					frameInfo.setAdressFrame(fifoDescPtr, fifoDataPtr, fifoADPtr);

					isInit = true;
				}
				else {
					frameInfo.setAdressFrame(fifoDescPtr, fifoDataPtr, fifoADPtr);
				}

			}
		}

		return true;
	}


	/**
	 * @see fr.m2m.hal.access.IFrameExtractor#unlockLossLess()
	 */
	public void unlockLossLessFrame() {

		synchronized (lockLossLess) {
			nbLockLossLess--;

			if (nbLockLossLess > 0) {
				return;
			}

			// A visualization lock still open at this point is treated as misuse.
			if (nbLockVisu > 0) {
				throw new RuntimeException("Call to Vizu and LossLess frames must be sequential");
			}

			// Exactly one frame's worth is reported read per lossless cycle, so each frame goes to
			// a lossless reader once.
			int nbDataTake = fifoOutDesc.computeControleDataSize();
			int nbADTake = fifoOutDesc.controleADSize;
			int nbDescTake = fifoOutDesc.controleDescSize;

			fifoData.datasReaden(numConsomData, nbDataTake, 1);
			fifoDesc.datasReaden(numConsomDesc, nbDescTake, 1);
			fifoAD.datasReaden(numConsomAD, nbADTake, 1);
		}

	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.access.IFrameExtractor#getNbReadableCell()
	 */
	public int getNbReadableCell() {
		// The descriptor FIFO is checked first; if it has no ready cell the result is 0, otherwise
		// the data FIFO's ready count is returned, not the minimum over all three.
		FifoPtr fifoDescPtr = fifoDesc.getReadableCells(numConsomDesc, 0);

		if (fifoDescPtr == null) {
			return 0;
		}

		if (fifoDescPtr.nbCellsReady == 0) {
			return 0;
		}

		FifoPtr fifoDataPtr = fifoData.getReadableCells(numConsomData, 1);

		if (fifoDataPtr == null) {
			return 0;
		}

		return fifoDataPtr.nbCellsReady;
	}


	/**
	 * @return the frameInfo
	 */
	public IFrameInfo getFrameInfo() {
		return frameInfo;
	}


	/**
	 * @return the frame
	 */
	public IFrame getFrame() {
		// Returns the same frameInfo object as getFrameInfo, seen through its IFrame interface.
		return frameInfo;
	}


	/**
	 * @return the frame extractor
	 */
	public IFrameExtractor getFrameExtractor() {
		return frameExtractor;
	}
}

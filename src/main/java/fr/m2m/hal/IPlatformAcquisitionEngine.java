/*
 * Adds two frame streams to the acquisition controls. A visualization frame and a lossless frame
 * are each taken with their lock call, examined through the getters for the locked frame's id,
 * info and extractor, and released with the matching unlock. Those getters refer to the frame
 * currently locked. A lossless frame marked before its unlock joins the frames to be recorded,
 * which removeFramesFromRecording can prune and saveAcquisitionFile writes out. Coder values are
 * read and written by index, singly or as an array.
 */
package fr.m2m.hal;

import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;

import java.io.File;
import java.util.List;

/**
 * The acquisition engine of a platform: its frames, handed out by lock and unlock pairs, the
 * recording of the marked lossless frames into an acquisition file, and the coders.
 */
public interface IPlatformAcquisitionEngine extends IAcquisitionEngine {

	/**
	 * @return the visualization frame, or null when none is ready
	 */
	IFrame lockVisualizationData();

	/**
	 * Ends the lock taken by a non-null lockVisualizationData.
	 */
	void unlockVisualizationData();

	/**
	 * This getter and the two after it describe the visualization frame currently locked.
	 */
	int getVisualizationLockedFrameId();

	IFrameInfo getVisualizationLockedFrameInfo();

	IFrameExtractor getVisualizationLockedFrameExtractor();

	boolean hasDataReady();

	/**
	 * Counts of lossless frames waiting, at most, already handled and still pending, for tracking
	 * the lossless queue.
	 */
	int getLosslessFrameAvailableCount();

	int getLosslessFrameAvailableCountMax();

	int getLosslessFrameProcessedCount();

	int getLosslessFrameUnProcessedCount();

	/**
	 * @return the oldest lossless frame, or null when none is ready
	 */
	IFrame lockLosslessFrame();

	/**
	 * Releases the locked lossless frame; it is dropped unless it was marked to recording.
	 */
	void unlockLosslessFrame();

	/**
	 * This getter and the two after it describe the lossless frame currently locked.
	 */
	int getLosslessLockedFrameId();

	IFrameInfo getLosslessLockedFrameInfo();

	IFrameExtractor getLosslessLockedFrameExtractor();

	/**
	 * Keeps the locked lossless frame for the acquisition file.
	 */
	void markLosslessLockedFrameIdToRecording();

	int getFrameToBeRecordedCount();

	/**
	 * Drops the given frame ids from the set that saveAcquisitionFile would write.
	 */
	void removeFramesFromRecording(List<Integer> frameIds);

	boolean acquisitionFileExists();

	/**
	 * Saves the recorded frames and their acquisition info into that directory.
	 */
	void saveAcquisitionFile(File filePath);

	void deleteAcquisitionFile();

	/**
	 * Installs the host's stop condition for recordings; clearAutoStopCondition removes it.
	 */
	void configureAutoStopCondition(IAutoStopCondition condition);

	void clearAutoStopCondition();

	/**
	 * Tells whether the recording was ended automatically; the setter lets the host reset that
	 * flag.
	 */
	boolean isRecordStoppedAutomatically();

	void setRecordStoppedAutomatically(boolean recordStoppedAutomatically);

	void resetAllCoders();

	boolean resetCoder(int input);

	boolean incrementCoderValue(int input, int value);

	boolean decrementCoderValue(int input, int value);

	int getCoderValue(int coderIndex);

	void setCoderValue(int coderIndex, int value);

	int[] getCoderValues(int[] coderValues);

	void setCoderValues(int[] coderValues);

	/**
	 * Caps the frame FIFO, and resetFifoMaxFrameCount restores the default cap.
	 */
	void setFifoMaxFrameCount(int fifoMaxFrameCount);

	void resetFifoMaxFrameCount();

	void logFramePoolStats();

	void exportAllBuffers(File directory);

	int getHardwareTimestamp();
}

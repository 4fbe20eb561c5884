/*
 * A read goes through these steps: check availability, allocate a buffer with allocateBuffer, read
 * the whole frame or a part located by getFrameInfo, then decode it with an extractor from
 * createFrameExtractor. close ends the access.
 */
package fr.m2m.hal.access;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Access to the frames of a recorded acquisition, one frame per trigger. Frame parts are located
 * with the frame info and decoded with a frame extractor.
 */
public interface IFrameAccess {

	/**
	 * @return a buffer fit for the reads of this access
	 */
	ByteBuffer allocateBuffer(int capacity);

	IFrameInfo getFrameInfo();

	int getAvailableFrameCount();

	int getAvailableFrameId(int frameId);

	boolean isFrameAvailable(int frameId);

	/**
	 * Reads a whole frame into a buffer that should come from allocateBuffer and have room for it.
	 */
	void readFrame(int frameId, ByteBuffer buffer) throws IOException;

	/**
	 * Reads size bytes of frame frameId, from the frame address offset given by the frame info.
	 */
	void readFramePart(int frameId, long offset, int size, ByteBuffer buffer) throws IOException;

	void close();

	IFrameExtractor createFrameExtractor();
}

/*
 * Answers every frame query of the coder-only path as an empty frame. There are no salvo ids, no
 * shots and no data ids, so code that walks salvos reads nothing from a frame. Buffer views are
 * fresh zeroed buffers, because no frame part exists to point at.
 */
package fr.m2m.hal.platform.access;

import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.multi2000.sequencer.AcquisitionEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Set;

/**
 * Frame info of the coder-only path, used when the device has no range: a frame holds no salvo,
 * only its trigger, whose time and coder values {@link PantherFrameExtractorCoder} reads from the
 * device itself, not from a frame part.
 */
public class PantherFrameInfoCoder extends PantherFrameInfo {

	/**
	 * Initialize the coder frame info: a frame without salvo needs neither the engine nor the
	 * platform.
	 *
	 * @param engine Acquisition engine
	 * @param platform Panther platform
	 */
	public void init(final AcquisitionEngine engine, PlatformPanther platform) {
	}

	@Override
	public Set<Integer> getSalvoIds() {
		// The set is empty, so loops over the salvos never call getShotCount or getDataIds with a
		// real index.
		return Collections.emptySet();
	}

	@Override
	public int getShotCount(int idxSalvo) {
		return 0;
	}

	@Override
	public Set<Integer> getDataIds(int idxSalvo) {
		return Collections.emptySet();
	}

	/**
	 * No part of the frame is held in a fifo: the view is a zeroed buffer of the size asked.
	 */
	@Override
	public ByteBuffer getBufferView(long address, int size) {
		// The address is ignored, and each call allocates a new direct buffer whose bytes are all
		// zero. A negative size throws IllegalArgumentException.
		return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
	}
}

/*
 * Stand-in for the buffer tools of the CEA core library (fr.cea.impact.core, not available here).
 */
package fr.cea.impact.core.utils.io;

import java.nio.ByteBuffer;

public final class ByteBufferTools {

	private ByteBufferTools() {
	}

	/**
	 * @return a view of size bytes of the buffer from pos, in the buffer's byte order, positioned
	 *         at 0
	 */
	public static ByteBuffer subBufferView(ByteBuffer buffer, int pos, int size) {
		return buffer.duplicate().clear().position(pos).limit(pos + size).slice().order(buffer.order());
	}
}

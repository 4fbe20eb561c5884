/*
 * Stand-in for the buffer tools of the native access library (fr.deli.jdll, not available here):
 * copies out of a ring buffer, and typed reads at an absolute position in the buffer's byte order.
 */
package fr.deli.jdll;

import java.nio.ByteBuffer;

public final class ByteBufferUtil {

	private ByteBufferUtil() {
	}

	/**
	 * Copies size bytes of the ring buffer src from srcPos, going on from its start past its end,
	 * into dst from dstPos.
	 *
	 * @param tmp a working array of at least size bytes, or null for one allocated here
	 */
	public static void rollingCopy(ByteBuffer src, int srcPos, int size, ByteBuffer dst, int dstPos, byte[] tmp) {
		byte[] bytes = tmp != null && tmp.length >= size ? tmp : new byte[size];
		int capacity = src.capacity();
		for (int done = 0; done < size;) {
			int from = (srcPos + done) % capacity;
			int length = Math.min(size - done, capacity - from);
			src.duplicate().clear().position(from).get(bytes, done, length);
			done += length;
		}
		dst.duplicate().clear().position(dstPos).put(bytes, 0, size);
	}

	public static void get(float[] dst, int dstOffset, int length, ByteBuffer src, int srcPos) {
		for (int i = 0; i < length; i++)
			dst[dstOffset + i] = src.getFloat(srcPos + 4 * i);
	}

	public static void get(int[] dst, int dstOffset, int length, ByteBuffer src, int srcPos) {
		for (int i = 0; i < length; i++)
			dst[dstOffset + i] = src.getInt(srcPos + 4 * i);
	}

	public static void get(short[] dst, int dstOffset, int length, ByteBuffer src, int srcPos) {
		for (int i = 0; i < length; i++)
			dst[dstOffset + i] = src.getShort(srcPos + 2 * i);
	}
}

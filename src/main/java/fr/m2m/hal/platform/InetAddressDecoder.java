/*
 * Turns a dotted-quad string into an InetAddress, only after checking that it has exactly four
 * fields, each from 0 to 255. Every rejection is reported as IllegalArgumentException.
 */
package fr.m2m.hal.platform;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Decodes a dotted IPv4 address without any name lookup.
 */
public final class InetAddressDecoder {

	private InetAddressDecoder() {
	}

	/**
	 * @param text an address such as 192.168.0.160
	 * @return the address
	 * @throws IllegalArgumentException when the text is not four numbers from 0 to 255
	 */
	public static InetAddress decode(String text) {
		// The dot is escaped because split takes a regular expression. Surrounding spaces are
		// removed first.
		String[] fields = text.trim().split("\\.");
		if (fields.length != 4) {
			throw new IllegalArgumentException("Not an IPv4 address: " + text);
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// parseInt throws NumberFormatException, a subclass of IllegalArgumentException, for
			// an empty or non-numeric field, so the documented contract still holds.
			int value = Integer.parseInt(fields[i]);
			if (value < 0 || value > 255) {
				throw new IllegalArgumentException("Not an IPv4 address: " + text);
			}
			// The cast keeps the low eight bits, so 255 is stored as -1 and 160 as -96.
			// getByAddress reads the same bits back.
			bytes[i] = (byte) value;
		}
		try {
			// getByAddress does no lookup. Its UnknownHostException is thrown only for an array of
			// illegal length, which the four-byte array here never has.
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

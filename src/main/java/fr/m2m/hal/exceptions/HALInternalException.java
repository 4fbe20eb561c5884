/*
 * Message-only subclass of HALException, so a catch of HALException also takes it.
 */
package fr.m2m.hal.exceptions;

/**
 * An error inside the HAL itself: an unknown category, an unreadable firmware file, a computation
 * with no solution.
 */
public class HALInternalException extends HALException {

	private static final long serialVersionUID = 1L;

	public HALInternalException(String message) {
		super(message);
	}
}

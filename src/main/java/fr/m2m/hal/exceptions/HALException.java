/*
 * Root of the HAL's unchecked exceptions, built from a message or around a wrapped cause.
 */
package fr.m2m.hal.exceptions;

/**
 * Base of the errors that the HAL reports to its host. Unchecked, so that any HAL call may end
 * with one.
 */
public class HALException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HALException(String message) {
		super(message);
	}

	public HALException(Throwable cause) {
		super(cause);
	}
}

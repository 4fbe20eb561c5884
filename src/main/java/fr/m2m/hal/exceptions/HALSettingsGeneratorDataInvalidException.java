/*
 * Message-only subclass of HALException, so a catch of HALException also takes it.
 */
package fr.m2m.hal.exceptions;

/**
 * Settings handed to a settings generator that the platform cannot program.
 */
public class HALSettingsGeneratorDataInvalidException extends HALException {

	private static final long serialVersionUID = 1L;

	public HALSettingsGeneratorDataInvalidException(String message) {
		super(message);
	}
}

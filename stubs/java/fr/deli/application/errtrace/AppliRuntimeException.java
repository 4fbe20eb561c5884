/*
 * Stand-in for the application framework's unchecked exception (fr.deli library, not available
 * here).
 */
package fr.deli.application.errtrace;

public class AppliRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppliRuntimeException(String message) {
		super(message);
	}
}

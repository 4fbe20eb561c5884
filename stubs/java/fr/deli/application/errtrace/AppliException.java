/*
 * Stand-in for the application framework's checked exception (fr.deli library, not available
 * here): a message and a cause, and process() that reports it.
 */
package fr.deli.application.errtrace;

public class AppliException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppliException(String message) {
		super(message);
	}

	public AppliException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Reports the error: its trace goes to the standard error stream.
	 */
	public void process() {
		printStackTrace();
	}
}

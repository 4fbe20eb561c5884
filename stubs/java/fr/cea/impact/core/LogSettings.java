/*
 * Stand-in for the impact library's log settings (fr.cea.impact.core, not available here): the
 * log line that the platform prints.
 */
package fr.cea.impact.core;

public final class LogSettings {

	private LogSettings() {
	}

	/**
	 * Writes the message as one line of the standard output.
	 */
	public static void printLn(String message) {
		System.out.println(message);
	}
}

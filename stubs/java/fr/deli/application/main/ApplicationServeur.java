/*
 * Stand-in for the application framework's server entry (fr.deli library, not available here): it
 * keeps the application's arguments.
 */
package fr.deli.application.main;

public final class ApplicationServeur {

	private static String[] args = new String[0];

	private ApplicationServeur() {
	}

	public static void setArgs(String[] arguments) {
		args = arguments.clone();
	}
}

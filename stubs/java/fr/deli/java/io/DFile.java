/*
 * Stand-in for the file helpers of the fr.deli library (not available here): joins paths.
 */
package fr.deli.java.io;

import java.io.File;

public final class DFile {

	private DFile() {
	}

	/**
	 * Joins a directory and a name with the system separator: ("rec", "acq_") gives "rec/acq_".
	 */
	public static String addPath(String directory, String name) {
		return new File(directory, name).getPath();
	}
}

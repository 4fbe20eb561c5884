/*
 * Stateless helper holding one static comparison of dotted version strings; the private
 * constructor keeps the class from being instantiated.
 */
package fr.m2m.capture.modelacqui;

/**
 * Helpers for acquisition descriptions.
 */
public final class AcquireUtil {

	private AcquireUtil() {
		// Forbid instanciation
	}

	/**
	 * Compares two dotted version numbers part by part, a missing part counting as 0: "9.3" equals
	 * "9.3.0" and "9.10.0" is above "9.3.0".
	 *
	 * @return a negative number, zero or a positive number as version1 is below, equal to or above
	 *         version2
	 */
	public static int compareVersions(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		// The loop runs to the longer part count, and a missing part reads as 0: "9.3" against
		// "9.3.1" reaches i = 2, compares 0 with 1 and returns a negative number.
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			// Each part is trimmed before parsing, so "9. 3" equals "9.3"; a part that is not an
			// integer throws NumberFormatException.
			int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (part1 != part2) {
				return Integer.compare(part1, part2);
			}
		}
		return 0;
	}
}

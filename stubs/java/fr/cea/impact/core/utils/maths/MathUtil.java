/*
 * Stand-in for the maths helpers of the impact library (not available here): counting from 0.
 */
package fr.cea.impact.core.utils.maths;

import java.util.stream.IntStream;

public final class MathUtil {

	private MathUtil() {
	}

	/**
	 * @return the integers from 0 to count less one; none when count is 0 or less
	 */
	public static Iterable<Integer> count(int count) {
		return () -> IntStream.range(0, count).iterator();
	}
}

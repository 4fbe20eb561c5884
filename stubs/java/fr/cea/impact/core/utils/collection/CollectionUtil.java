/*
 * Stand-in for the collection helpers of the impact library (not available here): the indices of
 * a list, to iterate over.
 */
package fr.cea.impact.core.utils.collection;

import fr.cea.impact.core.utils.maths.MathUtil;

import java.util.Collection;

public final class CollectionUtil {

	private CollectionUtil() {
	}

	/**
	 * @return the indices of the collection, from 0 to its size less one
	 */
	public static Iterable<Integer> rangeOver(Collection<?> collection) {
		return MathUtil.count(collection.size());
	}
}

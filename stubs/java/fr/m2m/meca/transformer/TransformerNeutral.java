/*
 * Stand-in for the neutral transformer of the mechanics library (fr.m2m.meca, not available
 * here): destination axis i takes source position i, 0 past the sources.
 */
package fr.m2m.meca.transformer;

import java.util.Arrays;

public class TransformerNeutral extends Transformer {

	@Override
	protected double[] compute(double[] source) {
		return Arrays.copyOf(source, getDestAxisCount(source.length));
	}
}

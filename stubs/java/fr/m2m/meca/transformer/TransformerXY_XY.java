/*
 * Stand-in for the XY to XY transformer of the mechanics library (fr.m2m.meca, not available
 * here): the first two source positions, unchanged, on the destination axes X and Y.
 */
package fr.m2m.meca.transformer;

import java.util.Arrays;

public class TransformerXY_XY extends Transformer {

	@Override
	protected double[] compute(double[] source) {
		return Arrays.copyOf(source, getDestAxisCount(2));
	}
}

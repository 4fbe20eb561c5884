/*
 * Stand-in for the linear transformer of the mechanics library (fr.m2m.meca, not available here):
 * one destination axis, the first source position, with unit slope and no offset.
 */
package fr.m2m.meca.transformer;

import java.util.Arrays;

public class TransformerLinear extends Transformer {

	@Override
	protected double[] compute(double[] source) {
		return Arrays.copyOf(source, getDestAxisCount(1));
	}
}

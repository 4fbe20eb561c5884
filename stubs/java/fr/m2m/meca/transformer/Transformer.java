/*
 * Stand-in for a transformer of the mechanics library (fr.m2m.meca, not available here): it turns
 * source positions into positions on its destination axes, of which it gives those used (all of
 * them when none is chosen).
 */
package fr.m2m.meca.transformer;

public abstract class Transformer {

	private String[] destPossibleAxisNames;
	private boolean[] destUsedAxis;

	public void setDestPossibleAxisNames(String[] destPossibleAxisNames) {
		this.destPossibleAxisNames = destPossibleAxisNames;
	}

	/**
	 * @param destUsedAxis per destination axis, whether it is used; null for all of them
	 */
	public void setDestUsedAxis(boolean[] destUsedAxis) {
		this.destUsedAxis = destUsedAxis;
	}

	/**
	 * @return the count of destination axes: the names given, else the transformer's own
	 */
	protected int getDestAxisCount(int ownCount) {
		return destPossibleAxisNames == null ? ownCount : destPossibleAxisNames.length;
	}

	/**
	 * @return the positions on every destination axis
	 */
	protected abstract double[] compute(double[] source);

	/**
	 * @return the positions on the destination axes used, in axis order
	 */
	public double[] transform(double[] source) {
		double[] dest = compute(source);
		int nbUsed = 0;
		for (int i = 0; i < dest.length; i++)
			if (destUsedAxis == null || (i < destUsedAxis.length && destUsedAxis[i]))
				dest[nbUsed++] = dest[i];
		return java.util.Arrays.copyOf(dest, nbUsed);
	}
}

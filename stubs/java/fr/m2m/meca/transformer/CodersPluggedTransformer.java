/*
 * Stand-in for the coder-plugged transformer of the mechanics library (fr.m2m.meca, not available
 * here): the positions of the coders on its inputs, in their order, go through its delegate.
 */
package fr.m2m.meca.transformer;

public class CodersPluggedTransformer {

	private int[] coderInputs = new int[0];
	private Transformer delegate;

	public void setCoderInputs(int[] coderInputs) {
		this.coderInputs = coderInputs;
	}

	public void setDelegate(Transformer delegate) {
		this.delegate = delegate;
	}

	public Transformer getDelegate() {
		return delegate;
	}

	/**
	 * @param positions the coders' positions, by input
	 * @return the delegate's positions on its destination axes used
	 */
	public double[] transform(double[] positions) {
		double[] source = new double[coderInputs.length];
		for (int i = 0; i < source.length; i++)
			source[i] = coderInputs[i] < positions.length ? positions[coderInputs[i]] : 0;
		return delegate.transform(source);
	}
}

/*
 * Read-only description of a recorded acquisition, whose rafales each list their gates. The coder
 * resolution and offset arrays share one order, primary trajectory first.
 */
package fr.m2m.capture.modelacqui;

/**
 * Description of a recorded acquisition: its rafales, whether it is triggered on time or on
 * coders, and the coders' resolutions and origin offsets.
 */
public interface IAcquiInfo {

	IRafaleAcquiInfo[] getRafales();

	/**
	 * @return <tt>true</tt> if temporal, <tt>false</tt> if spatial
	 */
	boolean isAcquiTime();

	boolean hasTrajSecondaire();

	/**
	 * @return one resolution per coder, primary first
	 */
	double[] getCodeurResolution();

	/**
	 * @return one origin offset per trajectory, primary first
	 */
	double[] getAcquiOffsets();
}

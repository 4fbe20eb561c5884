/*
 * Declares the computations that depend on the hardware. It derives the central frequency from a
 * PRF, pulse widths, gate and digitized sample counts and default FIR bands. It checks whether an
 * emission aperture and a reception aperture can be used together. It also hands out ByteBuffers
 * and takes them back, so a buffer from allocateBuffer should be given back through releaseBuffer.
 */
package fr.m2m.hal.platform;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * Computations that depend on the platform's hardware.
 */
public interface IPlatformTools {

	double computeCentralFrequency(double prf);

	double computePulseWidth(double impulsion);

	ByteBuffer allocateBuffer(int capacity);

	void releaseBuffer(ByteBuffer buffer);

	/**
	 * @return the count of samples of a gate of the given width
	 */
	int computeGateSampleCount(double centralFrequency, double width, int singleFactor);

	/**
	 * @return the default filter band, minimum then maximum
	 */
	double[] computeDefaultFIRFreqMinMax(double centralFreq, boolean FIRTypeWide);

	/**
	 * @return true when the platform can emit and receive on these channels at once
	 */
	boolean checkAperture(Set<Integer> listEmissionChannel, Set<Integer> listReceptionChannel);

	int computeDigitSampleCount(double centralFreq, double time);
}

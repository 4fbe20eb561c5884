/*
 * Presents a ByteBuffer of float pairs as a curve whose samples are the second float of each pair
 * shifted by waterHeight; init must run first.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

public class AcquireProfileData implements IFrameExtractor.ICurveData {

	private ByteBuffer dataBuffer;
	private int nbValue;
	private double waterHeight;


	public void init( ByteBuffer dataBuffer, int nbValue, double waterHeight) {
		this.dataBuffer = dataBuffer;
		this.nbValue = nbValue;
		this.waterHeight = waterHeight;
	}

	@Override
	public int getSampleCount() {
		return nbValue;
	}

	@Override
	public float getValue(int index) {
		// Sample 2 reads the float at byte 20.
		return dataBuffer.getFloat( (2 * index + 1) *4) + (float) waterHeight;
	}


}

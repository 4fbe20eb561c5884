/*
 * Holds a curve of signed 16-bit samples in a buffer and reads them back, optionally condensing
 * several stored samples into one per index.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

public class AcquireCurveData implements IFrameExtractor.ICurveData {
	private ByteBuffer dataBuffer;
	private int nbValue;
	private float compressionSoft = 1f;

	public void init(ByteBuffer buf, int nbVal, float compSoft) {
		init(buf, nbVal);
		this.compressionSoft = compSoft;
	}

	public void init(ByteBuffer buf, int nbVal) {
		dataBuffer = buf;
		nbValue = nbVal;
	}

	@Override
	public int getSampleCount() {
		return nbValue;
	}

	@Override
	public float getValue(int index) {
		if (index < 0) {
			index = 0;
		}
		// With factor 2.5, index 2 starts at sample 5 and scans ceil(2.5)=3 samples, 5 to 7. It
		// returns the one of largest magnitude with its sign, and a tie keeps the earlier one.
		if (compressionSoft > 1) {
			int baseIndex = (int) (index * compressionSoft);
			short max = this.dataBuffer.getShort(baseIndex * 2);
			short val;
			int nbSample = (int) Math.ceil(compressionSoft);
			for (int i = 1; i < nbSample; i++) {
				val = this.dataBuffer.getShort((baseIndex + i) * 2);
				// keep SIGNED VALUE
				if (Math.abs(val) > Math.abs(max)) {
					max = val;
				}
			}
			return max;
		} else {
			return this.dataBuffer.getShort(index * 2);
		}
	}
}

/*
 * Reads echo peaks from a buffer where each peak takes two shorts: a signed value, then an
 * unsigned sample index. The value also carries status, which isValid, isNotDetected and
 * isSynchroLoss test against fixed codes instead of treating it as a measurement.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

public class AcquireEchoData implements IFrameExtractor.IEchoData {

	public ByteBuffer bufferData;
	public int salvoId;
	public int gateId;
	public int nbPeak;
	public int compressionFactor;
	
	public void init(ByteBuffer data, int salvoId, int gateId, int nbPeak, int compFactor){
		this.bufferData = data;
		this.salvoId = salvoId;
		this.gateId = gateId;
		this.nbPeak = nbPeak;
		this.compressionFactor = compFactor;
	}
	
	@Override
	public int getPeakCount() {
		return nbPeak;
	}

	@Override
	public boolean isValid(int peakIndex){
		short valueBin = getValueBin(peakIndex);
		// small magnitudes are reserved for status codes
		if (Math.abs(valueBin) < 6) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isNotDetected(int peakIndex) {
		if (getValueBin(peakIndex) == 2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSynchroLoss(int peakIndex) {
		// Both 3 and -3 count here, while isNotDetected matches only a positive 2.
		if (Math.abs(getValueBin(peakIndex)) == 3) {
			return true;
		}
		return false;
	}

	@Override
	public int getSampleIndex(int peakIndex) {
		// The stored index, an unsigned short, is scaled by the compression factor, so 100 with
		// factor 4 gives 400.
		return (this.bufferData.getShort(peakIndex * 2 * 2 + 1 * 2) & 0xFFFF) * this.compressionFactor;
	}

	@Override
	public float getValue(int peakIndex) {
		return getValueBin(peakIndex);
	}

	private short getValueBin(int peakIndex) {
		// Peak n's value sits at byte 4n and its sample index at byte 4n+2.
		return this.bufferData.getShort(peakIndex * 2 * 2);
	}
	
}

/*
 * Adds image, FMC, boost and time-of-flight settings to the shared salvo ones. getTimeslot is
 * narrowed so that each shot exposes its grid indexes into the time-of-flight buffer.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * TFM salvo: an image of getPixelXCount() x getPixelYCount() pixels computed from a grid of
 * times of flight (doubles, getTofXCount() x getTofYCount() per slice).
 */
public interface ISalvoTFM extends ISalvoBase {

	@Override
	ITimeslotTFM getTimeslot(int timeslotIndex);

	int getPixelXCount();

	int getPixelYCount();

	/**
	 * @return true when the elementary A-scans (FMC) are saved
	 */
	boolean isFMCEnabled();

	/**
	 * @return true when the emissions are to be decimated (boost)
	 */
	boolean isBoostEnabled();

	ETfmEnvelopeMode getEnvelopeMode();

	/**
	 * Holds doubles, 8 bytes each. A 10 x 20 grid gives 200 values, or 1600 bytes, per slice.
	 */
	ByteBuffer getTof();

	int getTofXCount();

	int getTofYCount();

	/**
	 * @return one TCG curve per column from getTCGFirstColumn(), or null
	 */
	List<ITCGCurve> getTCGCurves();

	/**
	 * Curve i of getTCGCurves applies to column getTCGFirstColumn() + i.
	 */
	int getTCGFirstColumn();

	/**
	 * @return the time step of the TCG curves' points
	 */
	double getDt();
}

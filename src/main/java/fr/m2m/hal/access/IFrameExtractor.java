/*
 * Each extract call decodes a buffer that holds one frame part, read at the address IFrameInfo
 * gives, into a typed view. rafaleId, salvoId and dataId select the salvo and gate. Because a
 * result may be reused by the next call of the same kind, values must be copied out before
 * extracting again.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

/**
 * Decodes the frame parts located by {@link IFrameInfo}. A returned object may be reused by the
 * next call of the same kind.
 */
public interface IFrameExtractor {

	/**
	 * Decodes the trigger part, which IFrameInfo locates per frame alone.
	 */
	ITrigger extractTrigger(ByteBuffer buffer);

	/**
	 * Takes only a rafale id, so the gain view covers a whole rafale.
	 */
	IGain extractGain(ByteBuffer buffer, int rafaleId);

	/**
	 * A-scan of one gate; extractChannelData gives the per-reception-channel A-scans instead.
	 */
	ICurveData extractSignalData(ByteBuffer buffer, int rafaleId, int salvoId, int dataId, int strosId);

	IFrameStatistics extractFrameStatisticsData(ByteBuffer buffer);

	IShotStatistics extractShotStatisticsData(ByteBuffer buffer, int rafaleId, int salvoId, int dataId);

	IPeakData extractPeakData(ByteBuffer buffer, int rafaleId, int salvoId, int dataId);

	IChannelSaturationData extractChannelSaturationData(ByteBuffer buffer, int rafaleId, int salvoId, int dataId);

	ISampleSaturationData extractSampleSaturationData(ByteBuffer buffer, int rafaleId, int salvoId, int dataId);

	IDataStatistics extractDataStatisticsData(ByteBuffer buffer, int rafaleId, int salvoId);

	IEchoData extractPeakEchoData(ByteBuffer buffer, int rafaleId, int salvoId);

	/**
	 * Decodes a TFM image part as located by IFrameInfo.getImageDataAddress.
	 */
	IImageData extractImageData(ByteBuffer buffer, int rafaleId, int salvoId);

	IEchoData extractHEchoData(ByteBuffer buffer, int rafaleId, int salvoId);

	IEchoData extractVEchoData(ByteBuffer buffer, int rafaleId, int salvoId);

	ICurveData extractProfileData(ByteBuffer buffer, int rafaleId, int salvoId);

	ICurveData extractChannelData(ByteBuffer buffer, int rafaleId, int salvoId, int dataId, int strosId);

	/**
	 * Time and coder values of a trigger.
	 */
	interface ITrigger {

		float getTime();

		int getCoderCount();

		/**
		 * The valid indexes are counted by getCoderCount.
		 */
		int getCoderValue(int index);
	}

	/**
	 * A curve: A-scan samples or profile points.
	 */
	interface ICurveData {

		int getSampleCount();

		/**
		 * The valid indexes are counted by getSampleCount.
		 */
		float getValue(int index);
	}

	/**
	 * The peak of a gate for one shot.
	 */
	interface IPeakData {

		/**
		 * Tells whether the value and sample index can be used; the next two flags give the
		 * reasons a peak may be unusable.
		 */
		boolean isValid();

		boolean isNotDetected();

		boolean isSynchroLoss();

		float getValue();

		int getSampleIndex();
	}

	/**
	 * A series of peaks.
	 */
	interface IEchoData {

		/**
		 * Bounds the peakIndex taken by every other getter of this interface.
		 */
		int getPeakCount();

		boolean isValid(int peakIndex);

		boolean isNotDetected(int peakIndex);

		boolean isSynchroLoss(int peakIndex);

		int getSampleIndex(int peakIndex);

		float getValue(int peakIndex);
	}

	/**
	 * A TFM image, stored row after row.
	 */
	interface IImageData {

		int getColumnCount();

		int getRowCount();

		/**
		 * The image size is given by getColumnCount and getRowCount.
		 */
		float getValue(int column, int row);
	}

	/**
	 * This and the interfaces below declare no accessors; each is returned by the extract call of
	 * the same name.
	 */
	interface IGain {
	}

	interface IFrameStatistics {
	}

	interface IShotStatistics {
	}

	interface IDataStatistics {
	}

	interface IChannelSaturationData {
	}

	interface ISampleSaturationData {
	}
}

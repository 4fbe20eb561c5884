/*
 * Decodes raw frame buffers into trigger, curve, peak, echo, image and profile views. Each extract
 * method lazily creates one view object and re-initialises it on every call, so a returned view is
 * overwritten by the next call of the same method. Shot counts, echo counts, image sizes and gate
 * lists are looked up in tabRafale by rafaleId. The frame info maps salvo ids to gate and image
 * indices. Triggers are decoded according to the TriggerDesc built by AcquireFrameAccess, and
 * several extract kinds throw UnsupportedOperationException.
 */
package fr.m2m.hal.access;

import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherPorteAcquiInfo;

import java.nio.ByteBuffer;

public class AcquireFrameExtractor implements IFrameExtractor
{

	private final AcquireFrameInfo frameInfo;
	private AcquireTrigger trigger;
	private AcquireCurveData voieElemData;
	private AcquireCurveData acquireCurveData;
	private AcquireImageData acquireImageData;
	private AcquireEchoData peakData;

	private EchoData hEchoData;
	private EchoData vEchoData;

	private PeakData singlePeakData;

	private AcquireProfileData profileData;

	private final AcquireFrameAccess.TriggerDesc triggerDesc;
	public IRafaleAcquiInfo[] tabRafale;

	/**
	 * Reused across calls: allocated once with nbCoderMeca entries, refilled by extractTrigger and
	 * handed to the trigger.
	 */
	public int[] coderMeca;

	public AcquireFrameExtractor(final AcquireFrameInfo frameInfo, final IRafaleAcquiInfo[] tabRafale, final AcquireFrameAccess.TriggerDesc triggerDesc)
	{
		this.frameInfo = frameInfo;
		this.tabRafale = tabRafale;
		this.triggerDesc = triggerDesc;
	}

	@Override
	public ITrigger extractTrigger(final ByteBuffer buffer)
	{
		if (this.trigger == null)
		{
			this.trigger = new AcquireTrigger();
		}

		float time = Float.NaN;
		int offset = 0;

		// When time is recorded it is the first float, and coders start at byte 4.
		if (this.triggerDesc.isAcquiTime)
		{
			time = buffer.getFloat(0);
			offset = 4;
		}

		if (this.triggerDesc.nbCoderMeca > 0)
		{
			if (this.coderMeca == null)
			{
				this.coderMeca = new int[this.triggerDesc.nbCoderMeca];
			}

			final double[] resolutions = this.frameInfo.getCoderResolution();
			int j = 0;

			// With time and a single coder, reading restarts at byte 0, so the coder value is read
			// from the same float as the time.
			if (this.triggerDesc.isAcquiTime && this.triggerDesc.nbCoderMeca == 1)
			{
				offset = 0;
			}

			for (int i = 0; i < this.triggerDesc.nbCoderMeca; i++)
			{
				// Each float is scaled by its coder resolution and rounded; a float of 2.5 with
				// resolution 100 gives 250.
				this.coderMeca[i] = (int) Math.round(buffer.getFloat(offset + j * 4) * resolutions[i]);
				j++;
				// After the fourth coder, j is stepped back, so the fifth coder reads the same
				// float as the fourth; with offset 0 and five coders the bytes read are 0, 4, 8,
				// 12, 12.
				if (i == 3)
				{
					j--;
				}
			}
		}

		trigger.init(time, coderMeca);

		return trigger;
	}

	@Override
	public IGain extractGain(final ByteBuffer buffer, final int rafaleId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public ICurveData extractSignalData(final ByteBuffer buffer, final int rafaleId, final int salvoId, final int dataId, final int strosId)
	{
		if (this.acquireCurveData == null)
		{
			this.acquireCurveData = new AcquireCurveData();
		}

		// Samples are 16-bit, so a 2048-byte buffer gives 1024 samples; this uses capacity, not
		// limit.
		final int nbSamples = buffer.capacity() / 2;

		this.acquireCurveData.init(buffer, nbSamples);

		return this.acquireCurveData;
	}

	@Override
	public IFrameStatistics extractFrameStatisticsData(final ByteBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IShotStatistics extractShotStatisticsData(final ByteBuffer buffer, final int rafaleId, final int salvoId, final int dataId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IPeakData extractPeakData(final ByteBuffer buffer, final int rafaleId, final int salvoId, final int dataId)
	{
		if (this.singlePeakData == null)
		{
			this.singlePeakData = new PeakData();
		}
		
		// Rewind makes the relative reads below take the value from bytes 0–1 and the sample index
		// from bytes 2–3.
		buffer.rewind();
		
		final short value = buffer.getShort();
		// The sample index is an unsigned short, so stored values run up to 65535.
		final int sample = buffer.getShort() & 0xFFFF;

		this.singlePeakData.init(value, sample);

		return this.singlePeakData;
	}

	private class PeakData implements IPeakData
	{
		private short value;
		private int sampleIndex;

		@Override
		public boolean isValid()
		{
			// Any value below 6 is invalid, which includes the codes 2 and 3 tested below and
			// every negative value.
			if (this.value < 6)
			{
				return false;
			}
			return true;
		}

		@Override
		public boolean isNotDetected()
		{
			if (this.value == 2)
			{
				return true;
			}
			return false;
		}

		@Override
		public boolean isSynchroLoss()
		{
			if (this.value == 3)
			{
				return true;
			}
			return false;
		}

		@Override
		public float getValue()
		{
			// Returns the magnitude widened to int before the float conversion, so -300 gives 300
			// and -32768 gives 32768.
			return Math.abs(this.value);
		}

		@Override
		public int getSampleIndex()
		{
			return sampleIndex;
		}

		public void init(short value, int sampleIndex)
		{
			this.value = value;
			this.sampleIndex = sampleIndex;
		}

	}

	@Override
	public IChannelSaturationData extractChannelSaturationData(final ByteBuffer buffer, final int rafaleId, final int salvoId, final int dataId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public ISampleSaturationData extractSampleSaturationData(final ByteBuffer buffer, final int rafaleId, final int salvoId, final int dataId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IDataStatistics extractDataStatisticsData(final ByteBuffer buffer, final int rafaleId, final int salvoId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IEchoData extractPeakEchoData(final ByteBuffer buffer, final int rafaleId, final int salvoId)
	{
		if (this.peakData == null)
		{
			this.peakData = new AcquireEchoData();
		}
		// The peak count passed on is shots times echoes per gate; 64 shots with 2 echoes gives
		// 128.
		final int nbShots = this.tabRafale[rafaleId].getNbTirTotal();
		final int indice = this.frameInfo.getIndicePorteFromDataId(rafaleId, salvoId);
		final IPorteAcquiInfo porte = this.tabRafale[rafaleId].getPorteAcqui()[indice];
		final int nbPeakByShot = porte.getNbEcho();
		int factor = 1;
		// Only PantherPorteAcquiInfo gates supply a compression factor; every other gate uses 1.
		if(porte instanceof PantherPorteAcquiInfo)
		{
			factor = porte.getCompressionFactor();
		}

		this.peakData.init(buffer, rafaleId, salvoId, nbShots * nbPeakByShot, factor);
		return this.peakData;
	}

	@Override
	public IImageData extractImageData(final ByteBuffer buffer, final int rafaleId, final int salvoId)
	{
		if (this.acquireImageData == null)
		{
			this.acquireImageData = new AcquireImageData();
		}

		final int indice = this.frameInfo.getIndiceImageFromDataId(salvoId);
		int width = 0;
		int height = 0;

		// The TFM index selects the TFM dimensions; any other index uses the ATFM profile
		// dimensions.
		if (indice == AcquireFileDataAccess.INDEX_TFM_IMAGE)
		{
			width = this.tabRafale[rafaleId].getTFMWidthPt();
			height = this.tabRafale[rafaleId].getTFMHeightPt();
		}
		else
		{
			width = this.tabRafale[rafaleId].getATFMProfileWidthPt();
			height = this.tabRafale[rafaleId].getATFMProfileHeightPt();
		}

		this.acquireImageData.init(height, width, buffer);
		return this.acquireImageData;
	}

	@Override
	public IEchoData extractHEchoData(final ByteBuffer buffer, final int rafaleId, final int salvoId)
	{
		if (this.hEchoData == null)
		{
			this.hEchoData = new EchoData();
		}

		// A horizontal echo has one peak per TFM column, while extractVEchoData uses one per TFM
		// row.
		final int width = this.tabRafale[rafaleId].getTFMWidthPt();
		this.hEchoData.init(buffer, rafaleId, salvoId, width);

		return this.hEchoData;
	}

	@Override
	public IEchoData extractVEchoData(final ByteBuffer buffer, final int rafaleId, final int salvoId)
	{
		if (this.vEchoData == null)
		{
			this.vEchoData = new EchoData();
		}

		final int height = this.tabRafale[rafaleId].getTFMHeightPt();
		this.vEchoData.init(buffer, rafaleId, salvoId, height);

		return this.vEchoData;
	}

	@Override
	public ICurveData extractProfileData(final ByteBuffer buffer, final int rafaleId, final int salvoId)
	{
		if (this.profileData == null)
		{
			this.profileData = new AcquireProfileData();
		}

		// The profile is sized by the ATFM profile width and takes the water height for its
		// values.
		final int width = this.tabRafale[rafaleId].getATFMProfileWidthPt();
		final double waterHeight = this.tabRafale[rafaleId].getATFMProfileWaterHeight();
		this.profileData.init(buffer, width, waterHeight);
		return this.profileData;
	}

	@Override
	public ICurveData extractChannelData(final ByteBuffer buffer, final int rafaleId, final int salvoId, final int dataId, final int strosId)
	{
		if (this.voieElemData == null)
		{
			this.voieElemData = new AcquireCurveData();
		}

		// Same 16-bit sample count as extractSignalData, taken from the buffer capacity.
		final int nbSamples = buffer.capacity() / 2;
		this.voieElemData.init(buffer, nbSamples);

		return this.voieElemData;
	}

	/**
	 * Each peak takes 8 bytes: an int sample index at peakId*8 and an int value at peakId*8+4,
	 * returned as a float; peak 3 reads bytes 24 and 28. The buffer is read with absolute indexes,
	 * so its position is ignored, and the flags below are constant.
	 */
	private class EchoData implements IEchoData
	{
		private ByteBuffer echoDataBuffer;
		private int salvoId;
		private int dataId;
		private int nbPeak;

		public IEchoData init(final ByteBuffer echoDataBuffer, final int salvoId, final int dataId, final int nbPeak)
		{
			this.echoDataBuffer = echoDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			this.nbPeak = nbPeak;

			return this;
		}

		@Override
		public int getPeakCount()
		{
			return this.nbPeak;
		}

		@Override
		public boolean isValid(final int peakId)
		{
			return true;
		}

		@Override
		public boolean isNotDetected(final int peakId)
		{
			return false;
		}

		@Override
		public boolean isSynchroLoss(final int peakId)
		{
			return false;
		}

		@Override
		public int getSampleIndex(final int peakId)
		{
			return this.echoDataBuffer.getInt(peakId * 8);
		}

		@Override
		public float getValue(final int peakId)
		{
			return this.echoDataBuffer.getInt(peakId * 8 + 4);
		}

	}

}

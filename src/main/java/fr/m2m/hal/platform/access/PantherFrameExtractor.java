/*
 * Decodes frame content for the Panther platform into reader objects that are kept and reused.
 * Each extract call reinitialises one shared reader of its kind and returns it, so the next call
 * of the same kind overwrites what an earlier caller holds. init must run first: it supplies the
 * frame layout info, the platform (for device settings and gates) and the FIFO descriptor, and it
 * resets the cached peak compression. The trigger reader reads time and coders from the FIFO
 * descriptor's buffer at offsets from the frame info. Peak values come from the input buffer,
 * scaled by a per-salvo compression factor, and TFM images and echoes are sized from the device's
 * TFM settings.
 */
package fr.m2m.hal.platform.access;

import fr.deli.jdll.ByteBufferUtil;
import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.m2m.hal.access.AcquireCurveData;
import fr.m2m.hal.access.AcquireImageData;
import fr.m2m.hal.access.AcquireProfileData;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.multi2000.sequencer.FifoOutDesc;

import java.nio.ByteBuffer;

/**
 * Frame content extractor for panther.<br />
 * Extracts compressed data directly from Panther fifo.
 * <p> <b> Warning: all values from this data are only valid during calls to this object </b></p>
 */

public class PantherFrameExtractor implements IFrameExtractor {
//<editor-fold desc="ATTRIBUTES">
    public PantherFrameInfo pantherFrameInfo;
    /**
     * Gives access to the device (compression, TFM settings) and to the settings generator that
     * supplies the gates for peak readers.
     */
    public PlatformPanther platform;
    /**
     * The trigger reader reads from outDesc.fifoData.buff, not from the buffer passed to
     * extractTrigger.
     */
    public FifoOutDesc outDesc;

    /**
     * Trigger reader reused across calls
     */
    public PantherTrigger pantherTrigger;

    /**
     * Signal reader reused across calls
     */
    public final AcquireCurveData acquireCurve = new AcquireCurveData();

    /**
     * Peak reader reused across calls
     */
    public final PeakData peakData = new PeakData();

    /**
     * TFM material and couplant image readers reused across calls
     */
    public AcquireImageData imageData;
    /**
     * The couplant image reader, used when imageType is 30; like the material reader, it is
     * created on first use.
     */
    public AcquireImageData imageCouplantData;

    /**
     * TFM echo horizontal reader reused across calls
     */
    public EchoData imageHEchoData;

    /**
     * TFM echo vertical reader reused across calls
     */
    public EchoData imageVEchoData;

    /**
     * TFM couplant profile reader reused across calls
     */
    public final AcquireProfileData profileCurve = new AcquireProfileData();

//</editor-fold>



    public void init(PantherFrameInfo pantherFrameInfo, PlatformPanther platform, FifoOutDesc outDesc) {
        this.pantherFrameInfo = pantherFrameInfo;
        this.platform = platform;
        this.outDesc = outDesc;
        // -1 never equals a salvo index, so the first extractPeakData call after init always
        // recomputes the compression factor.
        currentSalvoCompression = -1;
    }

    /**
     * Gets the trigger data.
     *
     * @param inputBuffer the compressed fifo.
     * @return the decoded data.
     */
    public ITrigger extractTrigger(ByteBuffer inputBuffer) {
        // Created once and then reused; its getters read the FIFO at call time, so values reflect
        // the FIFO content at the moment each getter runs.
        if (pantherTrigger == null) {
            pantherTrigger = new PantherTrigger();
        }
        return pantherTrigger;
    }

    /**
     * Gets the signal data for a specific channel range.
     *
     * @param inputBuffer       the frame data to decode.
     * @param channel           channel index to get the signal data.
     * @param focusIndex        0 for single focalization, focus index for multiple focalizations.
     * @param salvoIndex        0 for a single salvo, salvo index otherwise.
     * @param sampleRangeIndex  the {@link fr.m2m.hal.access.IDataInfo.ISignalDataInfo#getVariousRangeParamsCount()}
     * @return the decoded data for each sample for each channel.
     */
    public ICurveData extractSignalData(ByteBuffer inputBuffer, int channel, int focusIndex, int salvoIndex,
            int sampleRangeIndex) {
        // The first index argument is always 0 here.
        int pointCount = pantherFrameInfo.getSignalDataSize(0, channel, focusIndex, salvoIndex, sampleRangeIndex);
        float basePulseMHz = pantherFrameInfo.getCompressionSoft(0, channel, focusIndex, salvoIndex);
        // The point count passed on is pointCount / (2 * basePulseMHz), truncated: 1000 points at
        // 2.0 give 250.
        acquireCurve.init(inputBuffer, (int) (pointCount / (2 * basePulseMHz)), basePulseMHz);
        return acquireCurve;
    }

//<editor-fold desc="PEAK">
    public int currentSalvoCompression = -1;
    /**
     * Cached for the salvo in currentSalvoCompression; recomputed only when the salvo index
     * changes.
     */
    public int currentCompressionFactor;
    public IPeakData extractPeakData(ByteBuffer inputBuffer, int salvoIndex, int component, int axis) {
        // clear() moves the position back to 0 so that the two relative getShort calls below read
        // the first two shorts of the buffer.
        inputBuffer.clear();
        if (salvoIndex != currentSalvoCompression) {
            // The salvo index is first mapped through the first element of getNumTirPlage, and
            // that index is used for the compression lookup.
            int theoricalSalvoIndex = platform.getDevice().getNumTirPlage(salvoIndex)[0];
            currentCompressionFactor = platform.getDevice().getCompressionFactor(theoricalSalvoIndex);
            currentSalvoCompression = salvoIndex;
            // A zero factor is replaced by 1, so peak sample indices are not multiplied down to
            // zero.
            if (currentCompressionFactor == 0) {
                currentCompressionFactor = 1;
            }
        }
        // Arguments are evaluated left to right, so the first short becomes the peak value and the
        // second becomes the sample index.
        peakData.init(platform.getSettingsGenerator().getGate(salvoIndex, component), inputBuffer.getShort(), inputBuffer.getShort(),
                      currentCompressionFactor);
        return peakData;
    }

    public IEchoData extractPeakEchoData(ByteBuffer inputBuffer, int gateIndex, int focusIndex) {
        throw new UnsupportedOperationException();
    }
//</editor-fold>

//<editor-fold desc="TFM">
    public IImageData extractImageData(ByteBuffer inputBuffer, int tfmIndex, int imageType) {
        // The value 30 selects the couplant TFM parameters; every other imageType uses the
        // material parameters.
        if(imageType == 30) {
            if (imageCouplantData == null) {
                imageCouplantData = new AcquireImageData();
            }

            int height = platform.getDevice().getTFMSettingsEditable(tfmIndex).getTfmParametresCouplant().getTFMHeightPt();
            int width = platform.getDevice().getTFMSettingsEditable(tfmIndex).getTfmParametresCouplant().getTFMWidthPt();
            imageCouplantData.init(height, width, inputBuffer);
            return imageCouplantData;
        } else {
            if (imageData == null) {
                imageData = new AcquireImageData();
            }

            int height = platform.getDevice().getTFMSettingsEditable(tfmIndex).getTfmParametresMateriau().getTFMHeightPt();
            int width = platform.getDevice().getTFMSettingsEditable(tfmIndex).getTfmParametresMateriau().getTFMWidthPt();
            imageData.init(height, width, inputBuffer);
            return imageData;
        }
    }

    public IEchoData extractHEchoData(ByteBuffer inputBuffer, int tfmIndex, int imageType) {
        if (imageHEchoData == null) {
            imageHEchoData = new EchoData();
        }
        // The horizontal echo count is the material image width; the vertical reader below uses
        // the material height.
        int width = platform.getDevice().getTFMSettingsEditable(tfmIndex).getTfmParametresMateriau().getTFMWidthPt();
        imageHEchoData.init(inputBuffer, width);
        return imageHEchoData;
    }

    public IEchoData extractVEchoData(ByteBuffer inputBuffer, int tfmIndex, int imageType) {
        if (imageVEchoData == null) {
            imageVEchoData = new EchoData();
        }

        int height = platform.getDevice().getTFMSettingsEditable(tfmIndex).getTfmParametresMateriau().getTFMHeightPt();
        imageVEchoData.init(inputBuffer, height);
        return imageVEchoData;
    }

    public ICurveData extractProfileData(ByteBuffer inputBuffer, int tfmIndex, int offset) {
        // The profile has one point per couplant image column and is scaled by the couplant water
        // height.
        int pointCount  = platform.getDevice().getTFMSettingsEditable(tfmIndex).getTfmParametresCouplant().getTFMWidthPt();
        double scale = platform.getDevice().getTFMSettingsEditable(tfmIndex).getTfmParametresCouplant().getWaterHeight();
        profileCurve.init(inputBuffer, pointCount, scale);
        return profileCurve;
    }
//</editor-fold>

    public ICurveData extractChannelData(ByteBuffer inputBuffer, int channel, int salvoIndex, int compression,
            int sampleRangeIndex) {
        // The channel, statistics, gain and saturation extractors are not supported on this
        // platform.
        throw new UnsupportedOperationException();
    }

    public IFrameStatistics extractFrameStatisticsData(ByteBuffer inputBuffer) {
        throw new UnsupportedOperationException();
    }

    public IShotStatistics extractShotStatisticsData(ByteBuffer inputBuffer, int channel, int focusIndex,
            int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    public IDataStatistics extractDataStatisticsData(ByteBuffer inputBuffer, int channel, int focusIndex) {
        throw new UnsupportedOperationException();
    }

    public IGain extractGain(ByteBuffer inputBuffer, int channel) {
        throw new UnsupportedOperationException();
    }

    public IChannelSaturationData extractChannelSaturationData(ByteBuffer inputBuffer, int component, int focusIndex,
            int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    public ISampleSaturationData extractSampleSaturationData(ByteBuffer inputBuffer, int component, int focusIndex,
            int salvoIndex) {
        throw new UnsupportedOperationException();
    }


//<editor-fold desc="TRIGGER READER CLASS">
    protected class PantherTrigger implements ITrigger {
        /**
         * One-slot scratch array reused for every time read.
         */
        private final float[] tabTime = new float[1];
        /**
         * Five slots for the five coders other than the time coder at index 3.
         */
        private final float[] tabCoder = new float[5];

        public PantherTrigger() {
        }

        @Override
        public float getTime() {
            // Time is read as one float at the offset given by the frame's time descriptor.
            int tempsMecaOffset = pantherFrameInfo.getTimeDesc().offset;
            ByteBufferUtil.get(tabTime, 0, 1, outDesc.fifoData.buff, tempsMecaOffset);
            return tabTime[0] ;
        }

        @Override
        public int getCoderCount() {
            return 6;
        }

        @Override
        public int getCoderValue(int index) {
            if (index == 3) {
                int tempsMecaOffset = pantherFrameInfo.getTimeDesc().offset;
                ByteBufferUtil.get(tabTime, 0, 1, outDesc.fifoData.buff, tempsMecaOffset);
                // The time value times 8 / 1000, truncated: 2500 gives 20.
                return (int) (tabTime[0] * 8 / 1000);
            }
            // An index greater than getNbCodeur yields 0; an index equal to it is still read.
            if (index > pantherFrameInfo.getNbCodeur())
                return 0;
            if (pantherFrameInfo.getCoderDesc()[0] == null)
                return 0;
            // Indices above 3 shift down one slot to skip the time index: index 4 reads slot 3 at
            // descriptor offset + 12, and index 5 reads slot 4 at + 16.
            int delta = index > 3 ? -1 : 0;
            int outFifoOffset = pantherFrameInfo.getCoderDesc()[0].offset + (index + delta) * 4;
            // One float is read into the coder's slot and then truncated to int.
            ByteBufferUtil.get(tabCoder, index + delta, 1, outDesc.fifoData.buff, outFifoOffset);
            return (int) tabCoder[index + delta];
        }
    }
//</editor-fold>

//<editor-fold desc="PEAK READER CLASS">
    private class PeakData implements IPeakData {
        private short value;
        private int sampleIndex;
        public GateImplEx gate;
        private int compressionFactor;

        public void init(GateImplEx gate, short value, int sampleIndex, int compressionFactor) {
            this.value = value;
            this.sampleIndex = sampleIndex;
            this.gate = gate;
            this.compressionFactor = compressionFactor;
        }

        public boolean isValid() {
            // A peak is valid only if |value| is at least 6 and the gate width is nonzero, so the
            // values 2 and 3 tested below are always invalid.
            if (Math.abs(value) < 6) return false;
            if (gate.getWidth() == 0) return false;
            return true;
        }
        public boolean isSynchroLoss() {
            if (value == 3)
                return true;
            return false;
        }

        public boolean isNotDetected() {
            if (value == 2)
                return true;
            return false;
        }


        public int getSampleIndex() {
            if (!isValid()) {
                // Invalid peaks report 65000. Valid ones are scaled by compression: sample 100
                // with factor 4 gives 400.
                return 65000;
            }
            return sampleIndex * compressionFactor;
        }

        public float getValue() {
            if (!isValid()) {
                return 0.0f;
            }
            return value;
        }
    }
//</editor-fold>

//<editor-fold desc="TFM ECHO READER CLASS">
    private class EchoData implements IEchoData {
        /**
         * Each peak entry is 8 bytes: an int sample index at peakIndex * 8 and an int value 4
         * bytes later. Both are read with absolute gets, so the buffer position is left unchanged.
         */
        public ByteBuffer echoDataBuffer;
        public int nbPeak;

        public IEchoData init(ByteBuffer echoDataBuffer, int nbPeak) {
            this.echoDataBuffer = echoDataBuffer;
            this.nbPeak = nbPeak;
            return this;
        }

        @Override
        public int getPeakCount() {
            return nbPeak;
        }

        @Override
        public boolean isValid(int peakIndex) {
            // Every peak index is reported valid.
            return true;
        }

        @Override
        public boolean isSynchroLoss(int peakIndex) {
            return getValue(peakIndex) == 3;
        }

        @Override
        public boolean isNotDetected(int peakIndex) {
            return getValue(peakIndex) == 2;
        }

        @Override
        public int getSampleIndex(int peakIndex) {
            return echoDataBuffer.getInt(peakIndex * 8);
        }

        @Override
        public float getValue(int peakIndex) {
            // The stored int is widened to float.
            return echoDataBuffer.getInt(peakIndex * 8 + 4);
        }
    }
//</editor-fold>
}

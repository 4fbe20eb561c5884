/*
 * Numeric helpers for Panther settings. They convert PRF and pulse values into frequencies, count
 * samples in gates and time spans, and derive a default filter band by running the requested band
 * through FiltresIirComputer and returning what it computed. An aperture check compares emission
 * and reception set sizes against the limits of the PantherDevice. Buffers are direct ByteBuffers,
 * and releasing them does nothing.
 */
package fr.m2m.hal.platform;

import fr.m2m.filtresiir.FiltresIirComputer;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.multi2000.deviceextend.PantherDevice;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * Panther platform tools
 */
public class PlatformTools implements IPlatformTools {
    private final PantherDevice device;

    public PlatformTools(PantherDevice device) {
        this.device = device;
    }

    @Override
    public double computeCentralFrequency(double prf) {
        // Evaluated left to right as (1000 / prf) / 2: a prf of 2000 gives 0.25.
        return 1000 / prf / 2;
    }

    @Override
    public double computePulseWidth(double impulsion) {
        // Same formula applied to the pulse value: 50 gives 10.
        return 1000 / impulsion / 2;
    }

    @Override
    public ByteBuffer allocateBuffer(int capacity) {
        // Direct buffers live outside the Java heap.
        return ByteBuffer.allocateDirect(capacity);
    }

    /**
     * Nothing is freed explicitly; the direct buffer's memory is reclaimed only when the garbage
     * collector collects it.
     */
    @Override
    public void releaseBuffer(ByteBuffer buffer) {
        // NO ACTION
    }

    @Override
    public int computeGateSampleCount(double centralFrequency, double width, int singleFactor) {
        // Factors below 1 are rejected before the division, so a zero divisor never occurs. The
        // cast applies to the product before integer division: width 10, frequency 5.5 and factor
        // 2 give 55 / 2 = 27.
        if (singleFactor < 1) {
            throw new HALSettingsGeneratorDataInvalidException("Invalid decimation factor (" + singleFactor + ")");
        }
        // sampleCount = (int) (width * frequency) / factor
        return (int) (width * centralFrequency) / singleFactor;
    }

    @Override
    public double[] computeDefaultFIRFreqMinMax(double centralFreq, boolean FIRTypeWide) {
        double freqRange[] = new double[2];
        // A wide filter starts at a fifth of the central frequency and a narrow one at half; the
        // top is always double. For central 5 this gives 1 to 10 (wide) or 2.5 to 10 (narrow).
        freqRange[0] = centralFreq / (FIRTypeWide ? 5 : 2);
        freqRange[1] = centralFreq * 2;
        FiltresIirComputer filter = new FiltresIirComputer();
        FiltresIirComputer.FiltresIirConsign consign = new FiltresIirComputer.FiltresIirConsign();
        consign.tyepFiltre = 1;
        consign.freqCoupureBasMHz = freqRange[0];
        consign.freqCoupureHautMHz = freqRange[1];
        // computeCoeff fills the Out fields of the consign, and the method returns those values,
        // so the result can differ from the requested band.
        filter.computeCoeff(consign, 125);
        freqRange[0] = consign.freqCoupureBasMHzOut;
        freqRange[1] = consign.freqCoupureHautMHzOut;
        return freqRange;
    }

    @Override
    public boolean checkAperture(Set<Integer> listEmissionChannel, Set<Integer> listReceptionChannel) {
        int nbRxChannelMax = device.getNbVoies();
        int nbChannelMax = device.getOuvertureCapteur();
        // Only set sizes are checked, not channel indices; an empty emission set, or one larger
        // than getOuvertureCapteur, fails.
        if (listEmissionChannel.isEmpty() || listEmissionChannel.size() > nbChannelMax) {
            return false;
        }
        // The reception set is bounded by getNbVoies instead.
        if (listReceptionChannel.isEmpty() || listReceptionChannel.size() > nbRxChannelMax) {
            return false;
        }
        return true;
    }

    @Override
    public int computeDigitSampleCount(double centralFreq, double time) {
        // Equals time times frequency, rounded: time 2.4 at frequency 5 gives 12. Math.round
        // returns a long, which is then narrowed to int.
        return (int) Math.round(time / (1.0 / centralFreq));
    }
}

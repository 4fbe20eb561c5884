/*
 * Wraps a TFM salvo and exposes only every boostRatio-th timeslot. getTimeslotCount, getTimeslot
 * and getBeamBalancingGains compute the decimated view on each call from the wrapped salvo, and
 * every other getter forwards unchanged. Nothing is cached, so the view follows changes to the
 * wrapped salvo.
 */
package fr.m2m.hal.fw.tfm.settings.decimation;

import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * A TFM salvo keeping one emission (timeslot) in boostRatio: the timeslots 0, boostRatio,
 * 2 * boostRatio... of the given salvo, with their balancing gains. With 10 timeslots and a ratio
 * of 4, timeslots 0, 4 and 8 remain. Being decimated, the salvo is not to be decimated again:
 * isBoostEnabled() gives false.
 */
public class SalvoTFMEmissionDecimator implements ISalvoTFM {

	private final ISalvoTFM salvo;
	private final int boostRatio;

	public SalvoTFMEmissionDecimator(ISalvoTFM salvo, int boostRatio) {
		this.salvo = salvo;
		// boostRatio must be at least 1: 0 makes getTimeslotCount divide by zero, a negative ratio
		// gives negative source indices, and 1 leaves the salvo as it is.
		this.boostRatio = boostRatio;
	}

	@Override
	public int getTimeslotCount() {
		// Ceiling division keeps a partial last group: with 10 timeslots and ratio 4, (10 + 3) / 4
		// = 3, so source 8 is the last one kept; 0 timeslots give 0.
		return (salvo.getTimeslotCount() + boostRatio - 1) / boostRatio;
	}

	@Override
	public ITimeslotTFM getTimeslot(int timeslotIndex) {
		// Maps decimated index i to source index i * boostRatio, so i = 2 with ratio 4 reads
		// source 8. The index is not checked, so i must stay below getTimeslotCount().
		return salvo.getTimeslot(timeslotIndex * boostRatio);
	}

	@Override
	public double[] getBeamBalancingGains() {
		// The wrapped array needs one gain per source timeslot, since indexes up to (count - 1) *
		// boostRatio are read.
		double[] gains = salvo.getBeamBalancingGains();
		// A new array is built on each call; with 10 gains and ratio 4 it holds gains[0], gains[4]
		// and gains[8].
		double[] decimatedGains = new double[getTimeslotCount()];
		for (int i = 0; i < decimatedGains.length; i++)
			decimatedGains[i] = gains[i * boostRatio];
		return decimatedGains;
	}

	@Override
	public boolean isBoostEnabled() {
		return false;
	}

	@Override
	public double getPRF() {
		// The PRF and every getter below pass through unchanged; only the timeslot view is
		// decimated.
		return salvo.getPRF();
	}

	@Override
	public double getSamplingDelay() {
		return salvo.getSamplingDelay();
	}

	@Override
	public double getSamplingDelayOffset() {
		return salvo.getSamplingDelayOffset();
	}

	@Override
	public double getSamplingDepth() {
		return salvo.getSamplingDepth();
	}

	@Override
	public ITransducerEmission getTransducerEmission() {
		return salvo.getTransducerEmission();
	}

	@Override
	public ITransducerReception getTransducerReception() {
		return salvo.getTransducerReception();
	}

	@Override
	public double getAnalogicGainOnElementaryChannel() {
		return salvo.getAnalogicGainOnElementaryChannel();
	}

	@Override
	public double getFirstNumericGainOnSum() {
		return salvo.getFirstNumericGainOnSum();
	}

	@Override
	public double getSecondNumericGainOnSum() {
		return salvo.getSecondNumericGainOnSum();
	}

	@Override
	public IFIR getFIR() {
		return salvo.getFIR();
	}

	@Override
	public int getPixelXCount() {
		return salvo.getPixelXCount();
	}

	@Override
	public int getPixelYCount() {
		return salvo.getPixelYCount();
	}

	@Override
	public boolean isFMCEnabled() {
		// FMC is left as the wrapped salvo sets it, even though fewer emissions remain.
		return salvo.isFMCEnabled();
	}

	@Override
	public ETfmEnvelopeMode getEnvelopeMode() {
		return salvo.getEnvelopeMode();
	}

	@Override
	public ByteBuffer getTof() {
		// Returns the wrapped salvo's buffer with no copy added by this wrapper, so its position
		// and limit are shared.
		return salvo.getTof();
	}

	@Override
	public int getTofXCount() {
		// The tof grid sizes are not decimated, unlike the timeslot count.
		return salvo.getTofXCount();
	}

	@Override
	public int getTofYCount() {
		return salvo.getTofYCount();
	}

	@Override
	public List<ITCGCurve> getTCGCurves() {
		// TCG curves are passed whole, not picked per kept timeslot.
		return salvo.getTCGCurves();
	}

	@Override
	public int getTCGFirstColumn() {
		return salvo.getTCGFirstColumn();
	}

	@Override
	public double getDt() {
		return salvo.getDt();
	}
}

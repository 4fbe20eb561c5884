/*
 * Stand-in for the IIR filter library of the Panther (native, not available here). It computes
 * the coefficients of the band-pass filter that the device applies to each A-scan: a first order
 * high-pass at the low cutoff followed by a first order low-pass at the high cutoff, each from the
 * bilinear transform, y[n] = b (x[n] -/+ x[n-1]) + p y[n-1] with K = tan(pi fc / fs),
 * p = (1 - K) / (1 + K), b = (1 + p) / 2 for the high-pass and (1 - p) / 2 for the low-pass.
 * Coefficients are signed 16 bits fixed point with 15 fractional bits, as the device takes them:
 * { b high-pass, p high-pass, b low-pass, p low-pass }. The cutoffs the quantized coefficients
 * actually give are written back into the consign.
 */
package fr.m2m.filtresiir;

public class FiltresIirComputer {

	/**
	 * The filter wanted, and the cutoffs achieved.
	 */
	public static class FiltresIirConsign {
		/**
		 * 1: band-pass.
		 */
		public int tyepFiltre;
		public double freqCoupureBasMHz;
		public double freqCoupureHautMHz;
		public double freqCoupureBasMHzOut;
		public double freqCoupureHautMHzOut;
	}

	private static final double ONE = 32768;

	/**
	 * @param consign the cutoffs wanted; the cutoffs achieved are written into it
	 * @param freqEchantillonnageMHz the sampling frequency of the A-scans
	 * @return the coefficients, high-pass then low-pass
	 */
	public int[] computeCoeff(FiltresIirConsign consign, double freqEchantillonnageMHz) {
		if (consign.tyepFiltre != 1) {
			throw new IllegalArgumentException("Unknown filter type " + consign.tyepFiltre);
		}
		int poleBas = pole(consign.freqCoupureBasMHz, freqEchantillonnageMHz);
		int poleHaut = pole(consign.freqCoupureHautMHz, freqEchantillonnageMHz);
		consign.freqCoupureBasMHzOut = cutoff(poleBas, freqEchantillonnageMHz);
		consign.freqCoupureHautMHzOut = cutoff(poleHaut, freqEchantillonnageMHz);
		return new int[] { (int) Math.round((ONE + poleBas) / 2), poleBas, (int) Math.round((ONE - poleHaut) / 2), poleHaut };
	}

	/**
	 * The pole of a cutoff, rounded and held within the fixed point range.
	 */
	private static int pole(double freqCoupureMHz, double freqEchantillonnageMHz) {
		double k = Math.tan(Math.PI * Math.min(Math.max(freqCoupureMHz / freqEchantillonnageMHz, 0), 0.5));
		long pole = Math.round((1 - k) / (1 + k) * ONE);
		return (int) Math.max(-ONE + 1, Math.min(ONE - 1, pole));
	}

	/**
	 * The cutoff that a quantized pole gives.
	 */
	private static double cutoff(int pole, double freqEchantillonnageMHz) {
		double p = pole / ONE;
		return freqEchantillonnageMHz / Math.PI * Math.atan((1 - p) / (1 + p));
	}
}

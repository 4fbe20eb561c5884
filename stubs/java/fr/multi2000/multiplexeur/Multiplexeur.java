/*
 * Stand-in for the multiplexer description of the device layer (fr.multi2000 library, not
 * available here), read by XmlReader from the mux files of the HAL root: how many probe elements
 * each channel reaches, the pulse voltage range and the IIR filter's cutoff range.
 */
package fr.multi2000.multiplexeur;

public class Multiplexeur {

	/**
	 * Cutoff range of the Panther's IIR filter, in MHz.
	 */
	public static class FiltreIIRPanther {
		private double freqCoupureMin;
		private double freqCoupureMax;

		public double getFreqCoupureMin() {
			return freqCoupureMin;
		}

		public double getFreqCoupureMax() {
			return freqCoupureMax;
		}
	}

	private int facteurMux;
	private double tensionMin;
	private double tensionMax;
	private FiltreIIRPanther filtreIIRPanther;

	/**
	 * @return the count of probe elements each channel reaches, 1 without multiplexing
	 */
	public int getFacteurMux() {
		return facteurMux;
	}

	/**
	 * @return the lowest pulse voltage, in V
	 */
	public double getTensionMin() {
		return tensionMin;
	}

	/**
	 * @return the highest pulse voltage, in V
	 */
	public double getTensionMax() {
		return tensionMax;
	}

	public FiltreIIRPanther getFiltreIIRPanther() {
		return filtreIIRPanther;
	}
}

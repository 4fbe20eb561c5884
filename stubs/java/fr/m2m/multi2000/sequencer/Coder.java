/*
 * Stand-in for the acquisition engine's coder (fr.m2m.multi2000 driver stack, not available
 * here): a counter of coder tops bound to a device input. Its value is count * coeff + offset, so
 * a coefficient converts tops into a position (or, for the time coder, ticks into time).
 */
package fr.m2m.multi2000.sequencer;

public class Coder {

	private int input;
	private double coeff = 1;
	private double offset;
	private volatile double count;

	public int getInput() {
		return input;
	}

	public void setInput(int input) {
		this.input = input;
	}

	public double getCoeff() {
		return coeff;
	}

	public void setCoeff(double coeff) {
		this.coeff = coeff;
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	/**
	 * Resets the counter to zero; the current value becomes the offset.
	 */
	public void RAZ() {
		count = 0;
	}

	/**
	 * @return the value of a raw reading of tops: 10 tops, coefficient 0.5 and offset 2 give 7
	 */
	public double getValue(double raw) {
		return raw * coeff + offset;
	}

	public double getCurrentValue() {
		return getValue(count);
	}

	/**
	 * Sets the counter on the reading that gives this value.
	 */
	public void setCurrentValue(double value) {
		count = (value - offset) / coeff;
	}
}

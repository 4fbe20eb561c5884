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
	private double count;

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
	 * Remet le compteur à zéro ; la valeur courante devient l'offset.
	 */
	public void RAZ() {
		count = 0;
	}

	/**
	 * @return la valeur d'une lecture brute de tops : 10 tops, coefficient 0.5 et offset 2 donnent 7
	 */
	public double getValue(double raw) {
		return raw * coeff + offset;
	}

	public double getCurrentValue() {
		return getValue(count);
	}

	/**
	 * Place le compteur sur la lecture qui donne cette valeur.
	 */
	public void setCurrentValue(double value) {
		count = (value - offset) / coeff;
	}
}

/*
 * Stand-in for the Panther coder of the driver stack (fr.multi2000 library, not available here):
 * a coder whose tops are counted by the module. Its current value is that counter, the raw
 * tops; the position (getValue) applies the coefficient and the offset to it.
 */
package fr.multi2000.panther;

import fr.m2m.multi2000.sequencer.Coder;

public class PantherCoder extends Coder {

	/**
	 * @return the module's counter of tops, without coefficient or offset
	 */
	@Override
	public double getCurrentValue() {
		return (super.getCurrentValue() - getOffset()) / getCoeff();
	}

	/**
	 * Adds tops to the module's counter: -14 on a counter at 4 sets it to -10.
	 */
	public void addValueFw(double tops) {
		setCurrentValue(getValue(getCurrentValue() + tops));
	}
}

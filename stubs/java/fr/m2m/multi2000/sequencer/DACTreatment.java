/*
 * Stand-in for the DAC treatment of the acquisition engine (fr.m2m.multi2000 library, not
 * available here). The emulated devices apply no DAC curve (see PantherDevice), so the treatment
 * leaves the triggers as they are.
 */
package fr.m2m.multi2000.sequencer;

import fr.multi2000.deviceinterface.DacInterface;

public class DACTreatment implements ITreatment {

	public DACTreatment(DacInterface[] dacs) {
	}

	@Override
	public void process(Sequencer.Frame frame) {
	}
}

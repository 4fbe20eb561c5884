/*
 * Stand-in for the coder-to-position treatment of the acquisition engine (fr.m2m.multi2000
 * library, not available here): each trigger gets a time block (2) holding the positions of the
 * coders on the given inputs, one float each. A coder's position is its value for the tops its
 * module counted (the device's coders are PantherCoders, whose current value is that count).
 */
package fr.m2m.multi2000.sequencer;

import java.nio.ByteBuffer;

public class CoderTreatmentToPosition implements ITreatment {

	private final int[] inputs;
	private final Coder[] coders;

	public CoderTreatmentToPosition(int[] inputs, Coder[] coders) {
		this.inputs = inputs;
		this.coders = coders;
	}

	@Override
	public void process(Sequencer.Frame frame) {
		ByteBuffer positions = Sequencer.Frame.allocate(4 * inputs.length);
		for (int i = 0; i < inputs.length; i++)
			for (Coder coder : coders)
				if (coder.getInput() == inputs[i])
					positions.putFloat(4 * i, (float) coder.getValue(coder.getCurrentValue()));
		frame.addTrigger(2, positions);
	}
}

/*
 * Stand-in for the coder-to-map treatment of the acquisition engine (fr.m2m.multi2000 library,
 * not available here). The positions of the coders (by input, 0 for a coder whose state is off)
 * go through the time transformer into the trigger's time block (2) and through the mechanical
 * transformer into its coder block (3), one float per axis used; no coder block without one. A
 * coder's position is its value for the tops its module counted (PantherCoder).
 */
package fr.m2m.multi2000.sequencer;

import fr.m2m.meca.transformer.CodersPluggedTransformer;

import java.nio.ByteBuffer;

public class CoderTreatmentToCarto implements ITreatment {

	private final Coder[] coders;
	private boolean[] codersStates;
	private CodersPluggedTransformer mecaTransformer;
	private CodersPluggedTransformer timeTransformer;

	public CoderTreatmentToCarto(Coder[] coders) {
		this.coders = coders;
	}

	/**
	 * @param codersStates per input, whether its coder is read
	 */
	public void setCodersStates(boolean[] codersStates) {
		this.codersStates = codersStates;
	}

	public void setT1DataKeptStates(boolean[] t1DataKeptStates) {
	}

	public void setMecaTransformer(CodersPluggedTransformer mecaTransformer) {
		this.mecaTransformer = mecaTransformer;
	}

	public void setTimeTransformer(CodersPluggedTransformer timeTransformer) {
		this.timeTransformer = timeTransformer;
	}

	@Override
	public void process(Sequencer.Frame frame) {
		double[] positions = new double[coders.length];
		for (Coder coder : coders)
			if (coder.getInput() < positions.length && (codersStates == null || codersStates[coder.getInput()]))
				positions[coder.getInput()] = coder.getValue(coder.getCurrentValue());
		frame.addTrigger(2, floats(timeTransformer.transform(positions)));
		double[] axes = mecaTransformer.transform(positions);
		if (axes.length > 0)
			frame.addTrigger(3, floats(axes));
	}

	private static ByteBuffer floats(double[] values) {
		ByteBuffer floats = Sequencer.Frame.allocate(4 * values.length);
		for (int i = 0; i < values.length; i++)
			floats.putFloat(4 * i, (float) values[i]);
		return floats;
	}
}

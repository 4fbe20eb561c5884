/*
 * Stand-in for a treatment of the acquisition engine's sequencer (fr.m2m.multi2000 library, not
 * available here): a step that adds its blocks to each trigger the sequencer builds.
 */
package fr.m2m.multi2000.sequencer;

public interface ITreatment {

	void process(Sequencer.Frame frame);
}

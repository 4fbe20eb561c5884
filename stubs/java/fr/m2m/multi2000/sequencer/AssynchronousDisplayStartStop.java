/*
 * Stand-in for the display listener of the acquisition engine (fr.m2m.multi2000 library, not
 * available here): a display told of each trigger written in the fifos.
 */
package fr.m2m.multi2000.sequencer;

public interface AssynchronousDisplayStartStop {

	void dataChanged(FifoOutDesc outDesc);

	void start();

	void stop();
}

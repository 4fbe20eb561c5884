/*
 * Control contract of an acquisition engine. start takes the mode that getCurrentMode reports
 * back, and the is... queries report the state that start, pause, resume and stop leave. External
 * events are polled one at a time through getExternalAcquisitionEvent.
 */
package fr.m2m.hal;

/**
 * Runs the acquisitions: start in a mode, pause, resume and stop, and the external events.
 */
public interface IAcquisitionEngine {

	/**
	 * An acquisition event signalled from outside the platform.
	 */
	enum EAcquisitionEvent {
		NoEvent
	}

	void start(EAcquisitionMode mode);

	boolean isStarted();

	/**
	 * @return the mode of the last start
	 */
	EAcquisitionMode getCurrentMode();

	boolean isRecording();

	void pause();

	boolean isPaused();

	void resume();

	void stop();

	/**
	 * Acquires one trigger.
	 */
	boolean doOneTrigger();

	void resetFrameCount();

	EAcquisitionStatus checkAcquisitionStatus();

	/**
	 * Turns on the external events that getExternalAcquisitionEvent returns.
	 */
	void enableExternalAcquisitionEvents(boolean skipIdenticalEvents);

	/**
	 * NoEvent is the only constant declared for EAcquisitionEvent.
	 */
	EAcquisitionEvent getExternalAcquisitionEvent();
}

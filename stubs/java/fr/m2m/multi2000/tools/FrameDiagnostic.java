/*
 * Stand-in for the frame diagnostic tool of the acquisition engine (fr.m2m.multi2000 library, not
 * available here): the engine whose frames it may diagnose, and whether diagnosis is offered.
 */
package fr.m2m.multi2000.tools;

import fr.m2m.multi2000.sequencer.AcquisitionEngine;

public final class FrameDiagnostic {

	private static final FrameDiagnostic INSTANCE = new FrameDiagnostic();

	private AcquisitionEngine acquisitionEngine;
	private boolean diagnosticAvailable;

	private FrameDiagnostic() {
	}

	public static FrameDiagnostic getInstance() {
		return INSTANCE;
	}

	public void setAcquisitionEngine(AcquisitionEngine acquisitionEngine) {
		this.acquisitionEngine = acquisitionEngine;
	}

	public void setDiagnosticAvailable(boolean diagnosticAvailable) {
		this.diagnosticAvailable = diagnosticAvailable;
	}
}

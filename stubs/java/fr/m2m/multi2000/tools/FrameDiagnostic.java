/*
 * Stand-in for the frame diagnostic tool of the acquisition engine (fr.m2m.multi2000 library, not
 * available here). The emulation diagnoses no frame, so it keeps neither the engine nor whether
 * diagnosis is offered.
 */
package fr.m2m.multi2000.tools;

import fr.m2m.multi2000.sequencer.AcquisitionEngine;

public final class FrameDiagnostic {

	private static final FrameDiagnostic INSTANCE = new FrameDiagnostic();

	private FrameDiagnostic() {
	}

	public static FrameDiagnostic getInstance() {
		return INSTANCE;
	}

	public void setAcquisitionEngine(AcquisitionEngine acquisitionEngine) {
	}

	public void setDiagnosticAvailable(boolean diagnosticAvailable) {
	}
}

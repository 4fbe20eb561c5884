/*
 * Stand-in for the gate treatment of the acquisition engine (fr.m2m.multi2000 library, not
 * available here): the treatment that extracts the gates' A-scans and peaks from each shot.
 */
package fr.m2m.multi2000.sequencer;

import fr.multi2000.deviceextend.MS8UsMDeviceEx;

public interface IGateTreatment extends ITreatment {

	void setAppareilUS(MS8UsMDeviceEx[] appareils);
}

/*
 * Stand-in for the multiplexed Panther device of the device layer (fr.multi2000 library, not
 * available here): a Panther whose channels reach more probe elements through its multiplexer.
 */
package fr.multi2000.deviceextend;

import fr.multi2000.multiplexeur.Multiplexeur;

public class PantherMuxDevice extends PantherDevice {

	public PantherMuxDevice(Multiplexeur mux, ESoftwarePlatform softwarePlatform) {
		super(mux, softwarePlatform);
	}
}

/*
 * Stand-in for a shot descriptor of the acquisition engine (fr.m2m.multi2000 library, not
 * available here): the blocks one shot adds to a trigger, in their order in the fifo.
 */
package fr.m2m.multi2000.sequencer;

import fr.m2m.m2kapi.acqaccessorextend.DataDesc;

public class ShotDesc {

	public final DataDesc[] datasDesc;

	public ShotDesc(DataDesc[] datasDesc) {
		this.datasDesc = datasDesc;
	}
}

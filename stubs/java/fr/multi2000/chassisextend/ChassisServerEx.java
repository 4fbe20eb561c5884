/*
 * Stand-in for the chassis server of the device layer (fr.multi2000 library, not available here):
 * only its description of a module to start is used here.
 */
package fr.multi2000.chassisextend;

import fr.multi2000.deviceextend.Eprom;

public class ChassisServerEx {

	/**
	 * A module to start: its eprom, type, channel count, multiplexer file and firmware files.
	 */
	public static class StructInitApp {
		public Eprom eprom;
		public int typeApp;
		public int nbVoies;
		public String muxFileAuto;
		public String hexFileCPU;
		public String hexFileER;
	}
}

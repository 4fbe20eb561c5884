/*
 * Stand-in for the Panther driver's module definition (fr.m2m.sonia, part of the device driver
 * stack, not available here): one emulated Panther module, and the module handle whose UB reset
 * the platform calls.
 */
package fr.m2m.sonia.drv.definition;

public class Panther {

	private final Module module = new Module();

	public Module getModule() {
		return module;
	}

	/**
	 * The module's driver handle.
	 */
	public static class Module {

		/**
		 * Resets the module's UB. The emulated module keeps no UB state, so there is nothing to clear.
		 */
		public void resetUB() {
		}
	}
}

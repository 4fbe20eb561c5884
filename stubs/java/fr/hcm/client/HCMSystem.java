/*
 * Stand-in for the HCM client library's system (fr.hcm.client, not available here): a plain system
 * with nothing to connect to, fully initialized once initialize has run.
 */
package fr.hcm.client;

public class HCMSystem implements IHCMSystem {

	private boolean initialized;

	public void initialize() {
		initialized = true;
	}

	@Override
	public boolean isFullyInitialized() {
		return initialized;
	}

	@Override
	public String toString() {
		return "HCMSystem[" + (initialized ? "initialized" : "not initialized") + "]";
	}
}

/*
 * Stand-in for the thread tools of the M2M library (fr.m2m.lib, not available here).
 */
package fr.m2m.lib.tools;

public final class ToolThread {

	private ToolThread() {
	}

	/**
	 * Sleeps ms milliseconds; an interruption ends the sleep and stays flagged on the thread.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

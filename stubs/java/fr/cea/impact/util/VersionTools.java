/*
 * Stand-in for the impact library's version tools (fr.cea.impact.util, not available here): the
 * software version id that a host hands to a platform.
 */
package fr.cea.impact.util;

public final class VersionTools {

	private VersionTools() {
	}

	/**
	 * A software version, as its text (for example "1.0").
	 */
	public static final class VersionId {

		private final String version;

		public VersionId(String version) {
			this.version = version;
		}

		@Override
		public String toString() {
			return version;
		}
	}
}

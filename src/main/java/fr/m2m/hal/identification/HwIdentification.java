/*
 * Reads the system property named by HW_PROPERTY on each call to get() and splits it on commas
 * into a hardware kind and a multiplexer. A new immutable instance is built from whatever value
 * the property holds at that moment. A blank first field means DESKTOP, and a missing second field
 * means MUX_64x64. An unknown name in either field makes the enum's valueOf throw
 * IllegalArgumentException.
 */
package fr.m2m.hal.identification;

import fr.m2m.hal.platform.EnumMuxUS;

/**
 * Identifies the hardware the HAL runs on, from the system property {@value #HW_PROPERTY}, of the
 * form <code>HARDWARE[,MUX]</code>: HARDWARE is DESKTOP or EMBEDDED, MUX the name of the
 * multiplexer it carries (an {@link EnumMuxUS} constant), for example
 * <code>-Dfr.m2m.hal.hw=DESKTOP,MUX_128x128</code>. Unset, the hardware is a desktop; with no mux
 * named, the mux is MUX_64x64.
 */
public final class HwIdentification {

	public static final String HW_PROPERTY = "fr.m2m.hal.hw";

	/**
	 * The kinds of hardware.
	 */
	public enum EHardware {
		/**
		 * Names are matched by Enum.valueOf, so the property must use this exact case: "desktop"
		 * throws.
		 */
		DESKTOP, EMBEDDED;

		public boolean isDesktop() {
			return this == DESKTOP;
		}
	}

	private final EHardware platform;
	private final EnumMuxUS muxUS;

	private HwIdentification(String setting) {
		// String.split drops trailing empty strings, so "" gives [""] and "EMBEDDED," gives
		// ["EMBEDDED"]. Any field after the second is ignored.
		String[] parts = setting.split(",");
		// Examples: "" gives DESKTOP, and ",MUX_128x128" gives ["", "MUX_128x128"], so also
		// DESKTOP, with MUX_128x128 as the mux.
		platform = parts[0].isBlank() ? EHardware.DESKTOP : EHardware.valueOf(parts[0].trim());
		// A lone hardware name such as "EMBEDDED" gives one field, so the mux falls back to
		// MUX_64x64. A mux field of " MUX_64x256" is trimmed before the lookup.
		muxUS = parts.length > 1 ? EnumMuxUS.valueOf(parts[1].trim()) : EnumMuxUS.MUX_64x64;
	}

	/**
	 * The setting is read on each call, so the identification follows the property's current value.
	 */
	public static HwIdentification get() {
		return new HwIdentification(System.getProperty(HW_PROPERTY, ""));
	}

	public EHardware getPlatform() {
		return platform;
	}

	public EnumMuxUS getMuxUS() {
		return muxUS;
	}
}

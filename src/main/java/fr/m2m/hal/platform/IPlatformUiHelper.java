package fr.m2m.hal.platform;

/**
 * The host's user interface around a platform creation, told when it begins and ends.
 */
public interface IPlatformUiHelper {

	/**
	 * Called once a device is connected, before the platform is built.
	 */
	void entryCreation(EnumPlatform platform);

	/**
	 * Called when the creation ends, whether it succeeded or failed.
	 */
	void leaveCreation(EnumPlatform platform);
}

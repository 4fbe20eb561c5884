/*
 * Holds the two root directories that every platform shares, set once at construction and never
 * changed. Subclasses implement the rest of IPlatform.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IPlatform;

import java.io.File;

/**
 * Base of the platforms: the HAL root, that holds the platform's configuration files, and the temp
 * root, where the acquisitions are written until they are saved.
 */
public abstract class APlatformGeneric implements IPlatform {

	private final File halRootFile;
	private final File tmpRootFile;

	/**
	 * Both files are stored as given. Nothing here checks that they exist or creates them.
	 */
	protected APlatformGeneric(File halRootFile, File tmpRootFile) {
		this.halRootFile = halRootFile;
		this.tmpRootFile = tmpRootFile;
	}

	public File getHalRootFile() {
		return halRootFile;
	}

	public File getTmpRootFile() {
		return tmpRootFile;
	}
}

/*
 * Services on acquisition files that need no device. IPlatform extends this interface, and the
 * builder's review-only mode returns it alone. Every call takes the general platform properties,
 * against which amplitude scales are read, and may throw IOException.
 */
package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Services on recorded acquisition files: opening one for review, merging and rewriting them.
 */
public interface IPlatformFrameServices {

	/**
	 * Opens the acquisition recorded in the given directory.
	 */
	IFrameAccess openDataFile(File file, IGeneralPlatformProperties generalPlatformProperties) throws IOException;

	/**
	 * Combines the listed inputs into the given file and describes the outcome as an IMergeResult.
	 */
	IHAL.IMergeResult mergeDataFiles(File file, Iterable<IHAL.IMergeInput> list, IGeneralPlatformProperties generalPlatformProperties) throws IOException;

	/**
	 * Writes the acquisition again without the given frames.
	 */
	boolean generateNewDataFiles(File file, Set<Integer> set, IGeneralPlatformProperties generalPlatformProperties) throws IOException;
}

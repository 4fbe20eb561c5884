/*
 * Stand-in for JNA's Kernel32 binding (jna-platform, which cannot call Windows' stdcall functions
 * on this OS): Windows named mutexes, the calls the platform builder makes. Each mutex is one lock
 * file, <mutex name>.lock in java.io.tmpdir; it exists once that file exists, and it is owned while
 * a FileChannel lock is held on it. As a Windows mutex, it is owned by one thread, that thread may
 * take it again (each take needs its release), and any other thread or process finds it held. A
 * process that ends frees its file lock, so a mutex is never found abandoned.
 */
package com.sun.jna.platform.win32;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public final class Kernel32 {

	public static final Kernel32 INSTANCE = new Kernel32();

	/** WaitForSingleObject: the mutex is now owned by the calling thread. */
	private static final int WAIT_OBJECT_0 = 0;
	/** WaitForSingleObject: another thread or process owns the mutex. */
	private static final int WAIT_TIMEOUT = 258;

	/** The mutexes this process owns, by name. */
	private final Map<String, Owner> owners = new HashMap<>();

	private static final class Owner {
		final Thread thread = Thread.currentThread();
		/** Holds the file lock while open. */
		final FileChannel channel;
		int count = 1;

		Owner(FileChannel channel) {
			this.channel = channel;
		}
	}

	private Kernel32() {
	}

	private static File lockFile(String name) {
		return new File(System.getProperty("java.io.tmpdir"), name + ".lock");
	}

	/**
	 * @return a handle on the named mutex, or null when it does not exist
	 */
	public WinNT.HANDLE OpenMutex(int desiredAccess, boolean inheritHandle, String name) {
		// desiredAccess and inheritHandle are ignored, and no lock file is ever deleted, so this
		// still finds the mutex after every owner has released it. On Windows, a named mutex is
		// destroyed with its last handle, and OpenMutex then gives null.
		return lockFile(name).exists() ? new WinNT.HANDLE(name) : null;
	}

	/**
	 * Creates the named mutex, owned by the calling thread when initialOwner is set. If it already
	 * exists, this opens it and does not take it.
	 *
	 * @param securityAttributes unused: null in every caller
	 * @return a handle on the mutex, or null when its lock file cannot be created
	 */
	public synchronized WinNT.HANDLE CreateMutex(Object securityAttributes, boolean initialOwner, String name) {
		try {
			WinNT.HANDLE handle = new WinNT.HANDLE(name);
			// A lock file left over from an earlier run counts as an existing mutex, so
			// initialOwner is then not honoured, where Windows would create a fresh mutex and give
			// it to the caller.
			if (lockFile(name).createNewFile() && initialOwner) {
				WaitForSingleObject(handle, 0);
			}
			return handle;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Takes the mutex if no other thread or process owns it. Every caller passes a zero timeout:
	 * this polls once and does not wait.
	 *
	 * @return WAIT_OBJECT_0 (0) when the calling thread now owns it, WAIT_TIMEOUT (258) otherwise
	 */
	public synchronized int WaitForSingleObject(WinNT.HANDLE handle, int milliseconds) {
		Owner owner = owners.get(handle.name);
		if (owner != null) {
			if (owner.thread != Thread.currentThread()) {
				return WAIT_TIMEOUT;
			}
			owner.count++;
			return WAIT_OBJECT_0;
		}
		FileChannel channel = null;
		try {
			channel = FileChannel.open(lockFile(handle.name).toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			if (channel.tryLock() != null) {
				owners.put(handle.name, new Owner(channel));
				return WAIT_OBJECT_0;
			}
		} catch (IOException | OverlappingFileLockException e) {
			// Held through another channel: the mutex is owned elsewhere.
		}
		close(channel);
		return WAIT_TIMEOUT;
	}

	/**
	 * Gives back one take of the mutex; the last one frees it for other threads and processes.
	 *
	 * @return false when the calling thread does not own it
	 */
	public synchronized boolean ReleaseMutex(WinNT.HANDLE handle) {
		Owner owner = handle == null ? null : owners.get(handle.name);
		if (owner == null || owner.thread != Thread.currentThread()) {
			return false;
		}
		if (--owner.count == 0) {
			owners.remove(handle.name);
			close(owner.channel);
		}
		return true;
	}

	private static void close(FileChannel channel) {
		try {
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			// Nothing is left to free.
		}
	}
}

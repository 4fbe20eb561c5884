/*
 * Stand-in for JNA's Windows NT definitions (jna-platform, which cannot call Windows' stdcall
 * functions on this OS): only the handle that Kernel32's mutex calls hand out.
 */
package com.sun.jna.platform.win32;

public interface WinNT {

	/**
	 * A handle on a named mutex: the name of the mutex it was opened or created on.
	 */
	final class HANDLE {

		/**
		 * Holds only a mutex name, unlike JNA's WinNT.HANDLE, which wraps a native Pointer and is
		 * built from one.
		 */
		final String name;

		HANDLE(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "HANDLE[" + name + "]";
		}
	}
}

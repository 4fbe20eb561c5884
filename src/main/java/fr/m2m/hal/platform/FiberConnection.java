/*
 * Holds an immutable fibre link. IPlatformConnection detects, saves, loads and connects lists of
 * these links.
 */
package fr.m2m.hal.platform;

import java.net.InetAddress;

/**
 * A fibre link: the local address it leaves from, and the module's address and UDP port.
 */
public class FiberConnection {

	private final InetAddress localAddress;
	private final InetAddress moduleAddress;
	/**
	 * The module's UDP port. It is stored as given, with no range check.
	 */
	private final int port;

	public FiberConnection(InetAddress localAddress, InetAddress moduleAddress, int port) {
		this.localAddress = localAddress;
		this.moduleAddress = moduleAddress;
		this.port = port;
	}

	public InetAddress getLocalAddress() {
		return localAddress;
	}

	public InetAddress getModuleAddress() {
		return moduleAddress;
	}

	public int getPort() {
		return port;
	}
}

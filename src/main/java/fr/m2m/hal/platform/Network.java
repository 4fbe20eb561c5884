/*
 * Pairs a local interface name with its address. scanNetworks returns these, and detectFiber takes
 * one of them.
 */
package fr.m2m.hal.platform;

import java.net.InetAddress;

/**
 * A network interface of this machine, by its name and IPv4 address.
 */
public class Network {

	private final String name;
	private final InetAddress address;

	public Network(String name, InetAddress address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public InetAddress getAddress() {
		return address;
	}
}

/*
 * Declares how a platform reaches its modules. A link is found either by USB or by fibre. For
 * fibre, the caller scans the local networks, probes one of them with detectFiber, and may save or
 * load the links found before passing them to connectFiber. Once connected, the per-module getters
 * describe each module by its index, and createDevices builds their devices. disconnect ends the
 * session. Connection failures carry the driver's error code in HALPlatformConnectionException.
 */
package fr.m2m.hal.platform;

import fr.deli.application.errtrace.AppliException;
import fr.m2m.hal.exceptions.HALException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Connection to the modules of a platform over USB or fibre: finding them, keeping the fibre
 * links, describing the connected modules and creating their devices.
 */
public interface IPlatformConnection {

	/**
	 * A connection that the driver refused, with the driver's error code.
	 */
	class HALPlatformConnectionException extends HALException {

		private static final long serialVersionUID = 1L;

		public HALPlatformConnectionException(int code) {
			// Only the code is kept, inside the message. No field exposes it separately.
			super("Platform connection failed, error code " + code);
		}

		public HALPlatformConnectionException(int code, Throwable cause) {
			// The cause is attached after the message constructor, because chaining goes through
			// initCause here rather than through a constructor argument.
			this(code);
			initCause(cause);
		}
	}

	/**
	 * These three defaults give the address pair and port that a FiberConnection can be built from
	 * when no link was detected or loaded.
	 */
	InetAddress getDefaultLocalAddress();

	InetAddress getDefaultDeviceAddress();

	int getDefaultDevicePort();

	/**
	 * @return the IPv4 networks of this machine
	 */
	List<Network> scanNetworks() throws IOException;

	/**
	 * Probes the addresses of a network for modules.
	 *
	 * @param network the network to probe
	 * @param stopped tells when to stop probing
	 * @param update receives the progress
	 * @return the links found, by the serial number of their master module
	 */
	Map<Integer, List<FiberConnection>> detectFiber(Network network, Supplier<Boolean> stopped, Consumer<String> update);

	/**
	 * Writes the links so that loadFiberConnection can return them later.
	 */
	void saveFiberConnection(List<FiberConnection> connections) throws IOException;

	/**
	 * @return the saved links, empty when none were saved
	 */
	List<FiberConnection> loadFiberConnection() throws IOException;

	/**
	 * @return true when modules answered
	 */
	boolean connectUSB() throws HALPlatformConnectionException;

	/**
	 * @return true when modules answered on the links
	 */
	boolean connectFiber(List<FiberConnection> connections) throws HALPlatformConnectionException;

	/**
	 * Ends the USB or fibre session opened by connectUSB or connectFiber.
	 */
	void disconnect();

	/**
	 * The number of modules that the index-taking getters below describe.
	 */
	int getModuleCount();

	String getDeviceName(int index);

	String getMacAddress(int index);

	String getIpAddress(int index);

	/**
	 * Gives the serial number of a module. detectFiber uses the master module's serial number as
	 * its map key.
	 */
	int getSerielNumer(int index);

	/**
	 * @return the device type code of the module, from 1 to 5
	 */
	int getDeviceType(int index);

	int getDeviceRevision(int index);

	int getCPUCardRevision(int index);

	int getERCardCount(int index);

	/**
	 * Takes an ER card index as well as the module index, and getERCardCount gives the number of
	 * those cards.
	 */
	int getERCardRevision(int index, int erIndex);

	int getCOMCardRevision(int index);

	/**
	 * @return the devices of the connected modules
	 */
	List<?> createDevices() throws AppliException;
}

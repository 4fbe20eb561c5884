/*
 * Checks PantherPlatformConnection against modules declared through the panther.usb, panther.fiber
 * and panther.drvError system properties. It covers USB and fibre connection, the description
 * getters for each module, simulation codes, fibre detection on the loopback network, saving and
 * loading of fibre links, and device creation. The steps of each test share one connection over
 * the hal root. unplug disconnects it and clears the properties after every test, so no module
 * carries over into the next test.
 */
package fr.m2m.hal.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.deviceextend.PantherMuxDevice;

import java.io.File;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connection to Panther modules through the driver stand-in, whose setting says what is plugged in.
 */
public class PantherPlatformConnectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PantherPlatformConnection connection = new PantherPlatformConnection(new File("hal"));

	@After
	public void unplug() {
		connection.disconnect();
		System.clearProperty("panther.usb");
		System.clearProperty("panther.fiber");
		System.clearProperty("panther.drvError");
	}

	@Test
	public void connectsUsbModuleAndDescribesIt() {
		// With nothing declared yet, connectUSB returns false instead of throwing.
		assertFalse(connection.connectUSB());
		// rev=3 sets every revision read below to 3: device, CPU card, ER card and COM card.
		System.setProperty("panther.usb", "19/128/1001/rev=3");
		assertTrue(connection.connectUSB());
		assertEquals(1, connection.getModuleCount());
		assertEquals("Panther", connection.getDeviceName(0));
		// The MAC ends in 03:e9, which is 1001 in hexadecimal, the same as the serial number. A
		// USB module reports IP 0.0.0.0.
		assertEquals("02:00:00:00:03:e9", connection.getMacAddress(0));
		assertEquals("0.0.0.0", connection.getIpAddress(0));
		assertEquals(1001, connection.getSerielNumer(0));
		assertEquals(2, connection.getDeviceType(0));
		assertEquals(3, connection.getDeviceRevision(0));
		assertEquals(3, connection.getCPUCardRevision(0));
		assertEquals(2, connection.getERCardCount(0));
		assertEquals(3, connection.getERCardRevision(0, 1));
		assertEquals(3, connection.getCOMCardRevision(0));
		// Disconnect empties the module list.
		connection.disconnect();
		assertEquals(0, connection.getModuleCount());
	}

	@Test
	public void resetsComFirmwareThenReadsEpromsAgain() {
		System.setProperty("panther.usb", "20/32/1002/reset");
		// With the reset flag, connection still succeeds, and the device type read is 4.
		assertTrue(connection.connectUSB());
		assertEquals(4, connection.getDeviceType(0));
	}

	@Test
	public void refusesWhatIsNotAPanther() {
		System.setProperty("panther.usb", "7/32/1003");
		try {
			// For this eprom, connectUSB throws UnsupportedOperationException instead of returning
			// false.
			connection.connectUSB();
			fail("not a Panther eprom");
		} catch (UnsupportedOperationException e) {
			// expected
		}
		System.setProperty("panther.usb", "19/32/1004");
		// Connection accepts this module. The refusal comes only when getDeviceType is called.
		assertTrue(connection.connectUSB());
		try {
			connection.getDeviceType(0);
			fail("no Panther of type 19 has 32 channels");
		} catch (UnsupportedOperationException e) {
			// expected
		}
	}

	@Test
	public void negativeDriverCountIsTheErrorCode() {
		System.setProperty("panther.drvError", "-7");
		try {
			// A negative driver count is raised as HALPlatformConnectionException. Its message
			// ends with the code without its sign, 7.
			connection.connectUSB();
			fail("driver error");
		} catch (IPlatformConnection.HALPlatformConnectionException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(" 7"));
		}
	}

	@Test
	public void connectsFiberModule() throws Exception {
		List<FiberConnection> links = connection.loadFiberConnection();
		assertEquals(1, links.size());
		// The hal root holds one saved link. With no fibre module declared, connecting over that
		// link returns false.
		assertFalse(connection.connectFiber(links));
		System.setProperty("panther.fiber", "127.0.0.2=21/64/3001");
		assertTrue(connection.connectFiber(links));
		assertEquals("127.0.0.2", connection.getIpAddress(0));
		assertEquals(5, connection.getDeviceType(0));
	}

	@Test
	public void simulationCodesMapToDeviceTypes() {
		// Codes 1 to 5 each become a module whose type and serial number both equal the code.
		assertTrue(connection.connectSimu(new int[] { 1, 2, 3, 4, 5 }));
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, connection.getDeviceType(i));
			assertEquals(i + 1, connection.getSerielNumer(i));
		}
		try {
			// Code 6 maps to no device type, so connectSimu throws.
			connection.connectSimu(new int[] { 6 });
			fail("no device code 6");
		} catch (UnsupportedOperationException e) {
			// expected
		}
	}

	@Test
	public void detectsFiberModulesGroupedByMaster() throws Exception {
		for (Network network : connection.scanNetworks()) {
			assertTrue(network.getAddress() instanceof Inet4Address);
		}
		// Found links are grouped under their master's serial number. The module at .6 declares
		// slave=2001 and joins .5 under 2001, while .9 stands alone under its own 3001.
		System.setProperty("panther.fiber", "127.0.0.5=19/128/2001/master,127.0.0.6=19/128/2002/slave=2001,127.0.0.9=19/64/3001");
		Network loopback = new Network("lo", InetAddressDecoder.decode("127.0.0.1"));
		List<String> updates = new ArrayList<>();
		Map<Integer, List<FiberConnection>> found = connection.detectFiber(loopback, () -> false, updates::add);
		assertEquals(253, updates.size());
		assertEquals("checking address 127.0.0.2 ...", updates.get(0));
		assertEquals(2, found.size());
		assertEquals(Arrays.asList("127.0.0.5", "127.0.0.6"), addresses(found.get(2001)));
		assertEquals(Arrays.asList("127.0.0.9"), addresses(found.get(3001)));
		assertEquals(15560, found.get(3001).get(0).getPort());

		updates.clear();
		// The stop condition is polled during the scan. After five updates (.2 to .6), .9 has not
		// been reached, yet the group of .5 and .6 found so far is still returned.
		found = connection.detectFiber(loopback, () -> updates.size() >= 5, updates::add);
		assertEquals(1, found.size());
		assertEquals(2, found.get(2001).size());
	}

	@Test
	public void savesAndLoadsFiberLinks() throws Exception {
		PantherPlatformConnection copy = new PantherPlatformConnection(folder.getRoot());
		// An empty temporary root holds no saved links, so loading gives an empty list instead of
		// failing.
		assertTrue(copy.loadFiberConnection().isEmpty());
		copy.saveFiberConnection(Arrays.asList(
				new FiberConnection(InetAddressDecoder.decode("127.0.0.1"), InetAddressDecoder.decode("127.0.0.5"), 15560),
				new FiberConnection(InetAddressDecoder.decode("127.0.0.1"), InetAddressDecoder.decode("127.0.0.6"), 15561)));
		// Links come back in the order they were saved, with their local address and port kept.
		List<FiberConnection> links = copy.loadFiberConnection();
		assertEquals(Arrays.asList("127.0.0.5", "127.0.0.6"), addresses(links));
		assertEquals("127.0.0.1", links.get(1).getLocalAddress().getHostAddress());
		assertEquals(15561, links.get(1).getPort());
	}

	@Test
	public void createsDevicesFromMuxDescriptions() throws Exception {
		connection.connectSimu(new int[] { 3 });
		// Simulation code 3 gives a PantherMuxDevice with serial 1, getNbVoies 16 and
		// getOuvertureCapteur 64.
		PantherDevice mux = connection.createDevices().get(0);
		assertTrue(mux instanceof PantherMuxDevice);
		assertEquals(1, mux.getSerialNumber());
		assertEquals(16, mux.getNbVoies());
		assertEquals(64, mux.getOuvertureCapteur());

		System.setProperty("panther.usb", "19/64/1005/evo");
		connection.connectUSB();
		// With the evo flag, the device is a plain PantherDevice whose eprom carries the declared
		// serial number, 1005.
		PantherDevice evo = connection.createDevices().get(0);
		assertFalse(evo instanceof PantherMuxDevice);
		assertEquals(1005, evo.getEprom().getSerialNumber());
		assertEquals(64, evo.getOuvertureCapteur());
	}

	/**
	 * Collects the module addresses of the links in list order, as strings that can be compared
	 * with the expected ones.
	 */
	private static List<String> addresses(List<FiberConnection> links) {
		List<String> addresses = new ArrayList<>();
		for (FiberConnection link : links) {
			addresses.add(link.getModuleAddress().getHostAddress());
		}
		return addresses;
	}
}

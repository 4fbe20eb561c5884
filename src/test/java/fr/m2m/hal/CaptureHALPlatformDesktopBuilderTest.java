/*
 * Checks how CaptureHALPlatformDesktopBuilder chooses and builds a platform on the target/hal
 * root. It covers falling back to emulation, picking the mux, connecting USB or fibre modules,
 * failing when nothing is plugged in, and emulating while another platform holds the mutex. Which
 * modules exist is set through the panther.usb and panther.fiber system properties and the
 * hardware property. Every creation reports to the helper, so each test can assert the order of
 * entry and leave calls.
 */
package fr.m2m.hal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.platform.PantherPlatformFrameService;
import fr.m2m.hal.platform.PlatformPanther;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Platform creation as the host asks for it, on the built HAL root, with modules plugged in through
 * the driver stand-in's settings.
 */
public class CaptureHALPlatformDesktopBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Records helper calls in call order. It starts empty for every test because JUnit 4 builds a
	 * new test instance for each test method.
	 */
	private final List<String> creation = new ArrayList<>();

	/**
	 * Writes "entry KIND" and "leave KIND" into creation. A failed creation in
	 * pantherWithNothingPluggedInFails records only the leave.
	 */
	private final IPlatformUiHelper helper = new IPlatformUiHelper() {
		@Override
		public void entryCreation(EnumPlatform platform) {
			creation.add("entry " + platform);
		}

		@Override
		public void leaveCreation(EnumPlatform platform) {
			creation.add("leave " + platform);
		}
	};

	/**
	 * Runs after every test, whether it passed or failed, so a module declared by one test is
	 * never detected by the next.
	 */
	@After
	public void unplug() {
		System.clearProperty("panther.usb");
		System.clearProperty("panther.fiber");
		System.clearProperty(HwIdentification.HW_PROPERTY);
	}

	private IPlatform create(EnumPlatform kind, EnumMuxUS mux) {
		// Passes the HAL root as an absolute path and the helper wrapped in Optional, so every
		// creation reports to creation. The result can be null, as it is for an EMBEDDED emulation
		// request.
		return new CaptureHALPlatformDesktopBuilder().createPlatform(new File("target/hal").getAbsoluteFile(), null, folder.getRoot(), kind, mux, Optional.of(helper));
	}

	@Test
	public void autoFallsBackToEmulationThatDescribesItself() throws Exception {
		IPlatform platform = create(EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO);
		assertEquals(EnumPlatform.PANTHER_EMU, platform.getPlatform());
		assertEquals(EnumMuxUS.MUX_64x64, platform.getMuxUS());
		assertEquals("PANTHER-1", platform.getSN());
		assertEquals(64, platform.getProperties().getCountOfPAChannelMax());
		assertEquals(1, platform.getPlatformConnnection().getModuleCount());
		// One application is counted on the HAL root after this single creation, even though the
		// root is given here as a relative path.
		assertEquals(1, PlatformPanther.getNbAppConnect(new File("target/hal")));
		// The emulation leaves the mutex free for a module plugged in later
		System.setProperty("panther.usb", "19/64/1001");
		assertEquals(EnumPlatform.PANTHER, createInAnotherThread());
		platform.dispose();
		// Each creation runs entry and then leave before the next one starts. Disposing adds no
		// entries.
		assertEquals(Arrays.asList("entry PANTHER_EMU", "leave PANTHER_EMU", "entry PANTHER", "leave PANTHER"), creation);
	}

	@Test
	public void emulatesEachMuxAndReadsItBackFromTheModules() {
		for (EnumMuxUS mux : EnumMuxUS.values()) {
			if (mux != EnumMuxUS.MUX_AUTO) {
				IPlatform platform = create(EnumPlatform.PANTHER_EMU, mux);
				assertEquals(mux, platform.getMuxUS());
				// Every mux except MUX_AUTO is requested in turn. Muxes whose names end in 256 are
				// emulated with two modules, the others with one.
				assertEquals(mux.name().endsWith("256") ? 2 : 1, platform.getPlatformConnnection().getModuleCount());
				platform.dispose();
			}
		}
		// With MUX_AUTO the mux is read from the hardware property, so DESKTOP,MUX_32x128 gives
		// MUX_32x128.
		System.setProperty(HwIdentification.HW_PROPERTY, "DESKTOP,MUX_32x128");
		IPlatform platform = create(EnumPlatform.PANTHER_EMU, EnumMuxUS.MUX_AUTO);
		assertEquals(EnumMuxUS.MUX_32x128, platform.getMuxUS());
		platform.dispose();
		// An EMBEDDED hardware property makes the builder return null instead of an emulation.
		System.setProperty(HwIdentification.HW_PROPERTY, "EMBEDDED");
		assertNull(create(EnumPlatform.PANTHER_EMU, EnumMuxUS.MUX_AUTO));
	}

	@Test
	public void connectsUsbThenFibreModules() {
		System.setProperty("panther.usb", "19/128/1001");
		IPlatform platform = create(EnumPlatform.PANTHER, EnumMuxUS.MUX_64x64);
		try {
			assertEquals(EnumPlatform.PANTHER, platform.getPlatform());
			// The mux comes from the module, not from the request: MUX_64x64 is asked for and
			// MUX_128x128 is read back.
			assertEquals(EnumMuxUS.MUX_128x128, platform.getMuxUS());
			assertEquals("PANTHER-1001", platform.getSN());
		} finally {
			platform.dispose();
		}
		// USB is unplugged first, so the AUTO request below can only reach the fibre module.
		System.clearProperty("panther.usb");
		// The HAL root's saved link leads to 127.0.0.2.
		System.setProperty("panther.fiber", "127.0.0.2=21/64/3001");
		platform = create(EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO);
		try {
			assertEquals(EnumPlatform.PANTHER, platform.getPlatform());
			assertEquals(EnumMuxUS.MUX_64x128, platform.getMuxUS());
			assertEquals("127.0.0.2", platform.getPlatformConnnection().getIpAddress(0));
		} finally {
			platform.dispose();
		}
		assertEquals(Arrays.asList("entry PANTHER", "leave PANTHER", "entry PANTHER", "leave PANTHER"), creation);
	}

	@Test
	public void pantherWithNothingPluggedInFails() throws Exception {
		try {
			// With no module plugged in, a PANTHER request throws instead of falling back to
			// emulation.
			create(EnumPlatform.PANTHER, EnumMuxUS.MUX_64x64);
			fail("no module");
		} catch (RuntimeException e) {
			assertEquals("No Panther Device Found", e.getMessage());
		}
		// Only leave is recorded, so leave is called even when creation fails before entry.
		assertEquals(Arrays.asList("leave PANTHER"), creation);
		// The failed request keeps no mutex
		System.setProperty("panther.usb", "19/64/1001");
		assertEquals(EnumPlatform.PANTHER, createInAnotherThread());
	}

	@Test
	public void secondPlatformIsEmulatedWhileTheFirstHoldsTheMutex() throws Exception {
		System.setProperty("panther.usb", "19/64/1001");
		// This platform, created on the test thread, takes the real module and its mutex.
		IPlatform first = create(EnumPlatform.PANTHER, EnumMuxUS.MUX_AUTO);
		try {
			// While the first platform lives, a PANTHER request from another thread is served by
			// emulation instead of failing.
			assertEquals(EnumPlatform.PANTHER_EMU, createInAnotherThread());
		} finally {
			first.dispose();
		}
		// After dispose the mutex is free again, so the real module is found.
		assertEquals(EnumPlatform.PANTHER, createInAnotherThread());
	}

	private EnumPlatform createInAnotherThread() throws Exception {
		// Runs create on a new thread, and get blocks until it finishes; an exception thrown there
		// arrives as ExecutionException. The kind is read after dispose, so getPlatform must still
		// answer once the platform is disposed.
		FutureTask<EnumPlatform> task = new FutureTask<>(() -> {
			IPlatform platform = create(EnumPlatform.PANTHER, EnumMuxUS.MUX_AUTO);
			platform.dispose();
			return platform.getPlatform();
		});
		new Thread(task).start();
		return task.get();
	}

	@Test
	public void reviewNeedsNoDeviceAndServesPantherKindsOnly() {
		CaptureHALPlatformDesktopBuilder builder = new CaptureHALPlatformDesktopBuilder();
		// Review creation needs no module: both Panther kinds give a PantherPlatformFrameService,
		// and AUTO gives null.
		assertTrue(builder.createPlatformForReviewOnly(EnumPlatform.PANTHER) instanceof PantherPlatformFrameService);
		assertTrue(builder.createPlatformForReviewOnly(EnumPlatform.PANTHER_EMU) instanceof PantherPlatformFrameService);
		assertNull(builder.createPlatformForReviewOnly(EnumPlatform.AUTO));
	}
}

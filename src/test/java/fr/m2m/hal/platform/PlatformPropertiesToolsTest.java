/*
 * Builds an emulated Panther device from the HAL directory, chosen through the panther.usb system
 * property. The tests check the platform properties read from that device and the results and
 * limits of its tools.
 */
package fr.m2m.hal.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.multi2000.deviceextend.PantherDevice;

import java.io.File;
import java.util.Calendar;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;

/**
 * Platform properties and tools over a device created from the HAL root.
 */
public class PlatformPropertiesToolsTest {

	@After
	public void unplug() {
		// The property is global to the JVM, so it is cleared after each test to keep the next
		// device choice independent.
		System.clearProperty("panther.usb");
	}

	private static PantherDevice device(String module) throws Exception {
		// Must be set before connectUSB, which picks the emulated module from it.
		System.setProperty("panther.usb", module);
		PantherPlatformConnection connection = new PantherPlatformConnection(new File("hal"));
		connection.connectUSB();
		// Only the first device created is used.
		return connection.createDevices().get(0);
	}

	@Test
	public void propertiesComeFromMuxAndEprom() throws Exception {
		PlatformProperties properties = new PlatformProperties(device("21/64/4001/cal=2023-06-15"), true);
		assertEquals(64, properties.getCountOfPAChannelMax());
		assertEquals(64, properties.getCountOfMUXPAChannelReceptionMax());
		assertEquals(128, properties.getCountOfPAChannelEmissionMax());
		assertEquals(0.5, properties.getPaFIRFreqMin(), 0);
		assertEquals(25, properties.getMonoFIRFreqMax(), 0);
		assertEquals(20, properties.getPaPulseTensionMin(), 0);
		assertEquals(100, properties.getConvPulseTensionMax(), 0);
		// The date is compared by year, month and day through a Calendar, so its time of day plays
		// no part.
		Calendar calibration = Calendar.getInstance();
		calibration.setTime(properties.getCalibrationDate());
		assertEquals(2023, calibration.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, calibration.get(Calendar.MONTH));
		assertEquals(15, calibration.get(Calendar.DAY_OF_MONTH));
		assertTrue(properties.getGPUProperties().hasGPUCompatible());
		assertEquals(IPlatformProperties.Revision.C, properties.getCPUProperties().getRevision());
	}

	@Test
	public void toolsCompute() throws Exception {
		PlatformTools tools = new PlatformTools(device("19/64/4002"));
		assertEquals(10, tools.computeCentralFrequency(50), 0);
		assertEquals(10, tools.computePulseWidth(50), 0);
		assertEquals(12, tools.computeGateSampleCount(5, 5, 2));
		assertEquals(13, tools.computeDigitSampleCount(5, 2.6));
		// The boolean switches the lower FIR bound, 1 with true and 2.5 with false, while the
		// upper bound stays 10 either way.
		assertArrayEquals(new double[] { 1, 10 }, tools.computeDefaultFIRFreqMinMax(5, true), 0.01);
		assertArrayEquals(new double[] { 2.5, 10 }, tools.computeDefaultFIRFreqMinMax(5, false), 0.01);
		// The buffer has exactly the capacity asked for.
		assertEquals(16, tools.allocateBuffer(16).capacity());
	}

	@Test
	public void invalidDecimationFactorIsRefused() throws Exception {
		try {
			// A decimation factor of 0 is refused with a settings exception whose message names
			// the factor.
			new PlatformTools(device("19/64/4003")).computeGateSampleCount(5, 5, 0);
			fail("factor 0");
		} catch (HALSettingsGeneratorDataInvalidException e) {
			assertEquals("Invalid decimation factor (0)", e.getMessage());
		}
	}

	@Test
	public void apertureLimits() throws Exception {
		// 16 channels reaching 64 elements
		PlatformTools tools = new PlatformTools(device("20/16/4004"));
		// 64 elements with 16 channels is accepted. One element or channel more, or an empty set
		// of either, is refused.
		assertTrue(tools.checkAperture(channels(64), channels(16)));
		assertFalse(tools.checkAperture(channels(65), channels(16)));
		assertFalse(tools.checkAperture(channels(64), channels(17)));
		assertFalse(tools.checkAperture(channels(0), channels(16)));
		assertFalse(tools.checkAperture(channels(64), channels(0)));
	}

	private static Set<Integer> channels(int count) {
		// Returns channels 0 to count - 1, and count 0 gives an empty set.
		return IntStream.range(0, count).boxed().collect(Collectors.toSet());
	}
}

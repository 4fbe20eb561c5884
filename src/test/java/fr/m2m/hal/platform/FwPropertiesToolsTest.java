/*
 * Checks that FwATFMProperties loads from the Panther folder of the hal root, and checks the
 * FwTFMTools computations of area and pixel counts. INTERPOLE is a static switch shared by every
 * FwTFMTools use, so each test saves it and restores it afterwards.
 */
package fr.m2m.hal.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Firmware properties read from the HAL root, and the TFM computations.
 */
public class FwPropertiesToolsTest {

	private static final File PANTHER = new File("hal/PlatformDesktop/Panther");

	/**
	 * Captured when the test instance is built, before the test changes the switch. JUnit 4 builds
	 * one instance per test, so every test restores its own starting value.
	 */
	private final boolean interpole = FwTFMTools.INTERPOLE;

	@After
	public void restore() {
		FwTFMTools.INTERPOLE = interpole;
	}

	@Test
	public void atfmPropertiesAreLoadedFromTheHalRoot() {
		FwATFMProperties properties = new FwATFMProperties();
		properties.load(new File(PANTHER, "fw_ATFM.properties"), null);
		// The values asserted here are those stored in fw_ATFM.properties under the Panther
		// folder.
		assertEquals(4, properties.getCountOfSalvoMax());
		assertEquals(Arrays.asList(8, 16, 32, 64), properties.getSamplingPeriodList());
		assertEquals(32767, properties.getATFMAmplitudeMaxValue(), 0);
		assertEquals(1024, properties.getATFMTofCountRef());
		assertTrue(properties.interpoleTFM());
		try {
			// A missing file raises HALInternalException instead of leaving the defaults in place.
			new FwATFMProperties().load(new File(PANTHER, "missing.properties"), null);
			fail("missing file");
		} catch (HALInternalException e) {
			// expected
		}
	}

	@Test
	public void tfmAreasAndPixelCounts() {
		FwTFMTools.INTERPOLE = true;
		FwTFMTools tools = new FwTFMTools(new FwTFMProperties(null), null);
		ITFMAreaProperties area = tools.computeTFMAreaProperties(10, 10, 0.5);
		// 512 times of flight: 22 x 23
		assertEquals(169, area.getPixelX());
		assertEquals(177, area.getPixelZ());
		ITFMAreaProperties optimized = tools.computeTFMAreaOptimizedProperties(10, 10, 0.1);
		assertEquals(105, optimized.getPixelX());
		assertEquals(105, optimized.getPixelZ());
		// too few pixels: the smallest resolution factor's count, 49 x 49
		assertEquals(49, tools.computeTFMAreaOptimizedProperties(1, 1, 0.5).getPixelZ());
		// With interpolation on, 1024 gives 62001 pixels. With it off, the count equals the input,
		// as checked at the end.
		assertEquals(62001, tools.getCountOfPixelForImage(1024));
		try {
			// computeTofXMax is static, and with these arguments it raises HALInternalException
			// instead of returning a value.
			FwTFMTools.computeTofXMax(10, -10, 512);
			fail("no real root");
		} catch (HALInternalException e) {
			// expected
		}

		FwTFMTools.INTERPOLE = false;
		// Without interpolation, the same 10 by 10 area at 0.5 gives 513 pixels in X instead of
		// 169.
		assertEquals(513, tools.computeTFMAreaProperties(10, 10, 0.5).getPixelX());
		assertEquals(1024, tools.getCountOfPixelForImage(1024));
	}
}

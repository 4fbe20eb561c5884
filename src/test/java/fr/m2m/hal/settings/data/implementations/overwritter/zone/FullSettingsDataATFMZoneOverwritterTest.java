/*
 * The overwritter rebuilds the water zone around the material zone. The water zone takes its
 * horizontal centre and width from the material, gets a height equal to the water zone's water
 * height, and is centred half that height above depth zero. Its own step and speed are kept. The
 * material zone in turn takes on that water height. Without a material zone, both zones are
 * returned unchanged.
 */
package fr.m2m.hal.settings.data.implementations.overwritter.zone;

import static host.HostSettings.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import org.junit.Test;

public class FullSettingsDataATFMZoneOverwritterTest {

	@Test
	public void waterZoneGoesFromProbeToSurfaceOverTheMaterialWidth() {
		IATFMZone material = fake(IATFMZone.class, "getCenterX", 5.0, "getCenterZ", 20.0, "getSizeX", 30.0, "getSizeZ", 10.0,
				"getWaterHeight", 3.0, "getSpeed", 5900.0);
		IATFMZone water = fake(IATFMZone.class, "getCenterX", 90.0, "getCenterZ", 90.0, "getSizeX", 1.0, "getSizeZ", 1.0,
				"getWaterHeight", 12.0, "getRawStepX", 0.5, "getSpeed", 1480.0);

		IFullSettingsDataATFM settings = new FullSettingsDataATFMZoneOverwritter(
				fake(IFullSettingsDataATFM.class, "getMaterialZone", material, "getWaterZone", water, "getPRF", 1000.0));

		IATFMZone waterZone = settings.getWaterZone();
		assertEquals(5.0, waterZone.getCenterX(), 0);
		assertEquals(30.0, waterZone.getSizeX(), 0);
		// −12 / 2 = −6: half the 12 mm water height, whatever the material's centre (20) or the
		// water zone's own centre (90).
		assertEquals(-6.0, waterZone.getCenterZ(), 0);
		assertEquals(12.0, waterZone.getSizeZ(), 0);
		assertEquals(0.5, waterZone.getRawStepX(), 0);
		assertEquals(1480.0, waterZone.getSpeed(), 0);
		IATFMZone materialZone = settings.getMaterialZone();
		assertEquals(20.0, materialZone.getCenterZ(), 0);
		assertEquals(10.0, materialZone.getSizeZ(), 0);
		// The material zone's own water height of 3 is replaced by the water zone's 12.
		assertEquals(12.0, materialZone.getWaterHeight(), 0);
		assertEquals(5900.0, materialZone.getSpeed(), 0);
		assertEquals(1000.0, settings.getPRF(), 0);
	}

	@Test
	public void withoutMaterialZoneTheZonesStayAsGiven() {
		IATFMZone water = fake(IATFMZone.class);

		IFullSettingsDataATFM settings = new FullSettingsDataATFMZoneOverwritter(
				fake(IFullSettingsDataATFM.class, "getWaterZone", water));

		assertNull(settings.getMaterialZone());
		assertSame(water, settings.getWaterZone());
	}
}

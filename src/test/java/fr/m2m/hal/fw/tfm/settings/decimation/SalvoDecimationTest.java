/*
 * Checks two settings wrappers built over objects from fake, which are configured by pairs of
 * method name and value. SalvoTFMEmissionDecimator thins the timeslots of a salvo.
 * FullSettingsDataGenericSalvoAgregator swaps the salvo list of full settings. Each test asserts
 * both what the wrapper changes and what it passes through unchanged.
 */
package fr.m2m.hal.fw.tfm.settings.decimation;

import static host.HostSettings.fake;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.IntFunction;

import org.junit.Test;

public class SalvoDecimationTest {

	@Test
	public void decimatorKeepsOneEmissionInBoostRatio() {
		ITimeslotTFM[] timeslots = new ITimeslotTFM[10];
		for (int i = 0; i < timeslots.length; i++)
			timeslots[i] = fake(ITimeslotTFM.class, "getEmissionTofGridIndex", i);
		IntFunction<ITimeslotTFM> timeslot = i -> timeslots[i];
		ISalvoTFM salvo = fake(ISalvoTFM.class, "getTimeslotCount", 10, "getTimeslot", timeslot, "isBoostEnabled", true,
				"getBeamBalancingGains", new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, "getPixelXCount", 64);

		// Ratio 4 over 10 timeslots keeps indexes 0, 4 and 8. That gives 3 slots and gains of 0, 4
		// and 8, taken at the same indexes. Boost is turned off, and the pixel count is passed
		// through.
		ISalvoTFM decimated = new SalvoTFMEmissionDecimator(salvo, 4);

		assertEquals(3, decimated.getTimeslotCount());
		assertSame(timeslots[4], decimated.getTimeslot(1));
		assertSame(timeslots[8], decimated.getTimeslot(2));
		assertArrayEquals(new double[] { 0, 4, 8 }, decimated.getBeamBalancingGains(), 0);
		assertFalse(decimated.isBoostEnabled());
		assertEquals(64, decimated.getPixelXCount());
	}

	@Test
	public void salvoAgregatorReplacesTheSalvoesInOrder() {
		ICoder coder = fake(ICoder.class);
		ISalvoBase first = fake(ISalvoBase.class);
		ISalvoBase second = fake(ISalvoBase.class);
		IFullSettingsDataGeneric settings = fake(IFullSettingsDataGeneric.class, "getCoder", coder,
				"getSalvoes", Collections.singletonList(fake(ISalvoBase.class)));

		// The two given salvoes replace the single original one, in the given order. Other
		// getters, such as getCoder, still answer from the wrapped settings.
		IFullSettingsDataGeneric replaced = new FullSettingsDataGenericSalvoAgregator(settings, Arrays.asList(first, second));

		assertEquals(2, replaced.getSalvoes().size());
		assertSame(first, replaced.getSalvoes().get(0));
		assertSame(second, replaced.getSalvoes().get(1));
		assertSame(coder, replaced.getCoder());
	}
}

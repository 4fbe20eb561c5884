/*
 * The agregators wrap a full settings set and overlay partial settings onto it. Each partial
 * replaces only the values it carries, for the salvo it names or, in ATFM settings and for trigger
 * partials, for the whole set. When several partials touch one value, the last one applied wins.
 * getSalvoes returns views that answer overridden values from those partials and all other values
 * from the wrapped salvo, keeping that salvo's kind.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import static host.HostSettings.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FullSettingsDataAgregatorTest {

	@Test
	public void partialSettingsOverrideTheirSalvoAndTheLastOneWins() {
		List<IGate> newGates = Collections.singletonList(fake(IGate.class));
		ISalvo salvo0 = fake(ISalvo.class, "getPRF", 1000.0, "getAnalogicGainOnElementaryChannel", 10.0, "getGates", Collections.emptyList());
		ISalvo salvo1 = fake(ISalvo.class, "getPRF", 2000.0, "getAnalogicGainOnElementaryChannel", 20.0);
		FullSettingsDataGenericAgregator agregator = new FullSettingsDataGenericAgregator(
				fake(IFullSettingsDataGeneric.class, "getSalvoes", Arrays.asList(salvo0, salvo1)));

		// Salvo 1's PRF is set twice, to 500 and then 800; the later call wins.
		agregator.setPartialSettings(fake(IPartialSettingsPRF.class, "getSalvoIdx", 1, "getPRF", 500.0));
		agregator.setPartialSettings(fake(IPartialSettingsGain.class, "getSalvoIdx", 1, "getAnalogicGainOnElementaryChannel", 25.0));
		// A gates partial on salvo 0 leaves that salvo's PRF and gain as they were.
		agregator.setPartialSettings(fake(IPartialSettingsGates.class, "getSalvoIdx", 0, "getGates", newGates));
		agregator.setPartialSettings(fake(IPartialSettingsPRF.class, "getSalvoIdx", 1, "getPRF", 800.0));

		ISalvo view0 = (ISalvo) agregator.getSalvoes().get(0);
		ISalvoBase view1 = agregator.getSalvoes().get(1);
		assertEquals(1000.0, view0.getPRF(), 0);
		assertEquals(10.0, view0.getAnalogicGainOnElementaryChannel(), 0);
		// The gate list is handed through as the same instance, not a copy.
		assertSame(newGates, view0.getGates());
		assertEquals(800.0, view1.getPRF(), 0);
		assertEquals(25.0, view1.getAnalogicGainOnElementaryChannel(), 0);
	}

	@Test
	public void utPartialSettingsUpdateEmissionPRFReceptionAndFilter() {
		ITransducerEmission emission = fake(ITransducerEmission.class);
		ITransducerReception reception = fake(ITransducerReception.class);
		IFIR fir = fake(IFIR.class);
		FullSettingsDataGenericAgregator agregator = new FullSettingsDataGenericAgregator(
				fake(IFullSettingsDataGeneric.class, "getSalvoes", Arrays.asList(fake(ISalvo.class, "getPRF", 1000.0))));

		// A single UT partial carries PRF, emission, reception and filter together, and all four
		// are applied.
		agregator.setPartialSettings(fake(IPartialSettingsUT.class, "getSalvoIdx", 0, "getPRF", 400.0,
				"getTransducerEmission", emission, "getTransducerReception", reception, "getFIR", fir));

		ISalvoBase view = agregator.getSalvoes().get(0);
		assertEquals(400.0, view.getPRF(), 0);
		assertSame(emission, view.getTransducerEmission());
		assertSame(reception, view.getTransducerReception());
		assertSame(fir, view.getFIR());
	}

	@Test
	public void salvoesKeepTheirKindAndTriggerAndStreamPartialsApply() {
		ICoder coder = fake(ICoder.class);
		ITrigger trigger = fake(ITrigger.class);
		FullSettingsDataGenericAgregator agregator = new FullSettingsDataGenericAgregator(fake(IFullSettingsDataGeneric.class,
				"getSalvoes", Arrays.asList(fake(ISalvoTFM.class, "getPixelXCount", 64), fake(ISalvoBase.class))));

		// A stream partial on salvo 0, which is the TFM salvo.
		agregator.setPartialSettings(fake(IPartialSettingsDataStreamEnabled.class, "getSalvoIdx", 0, "isFMCEnabled", true));
		// The acquisition trigger partial names no salvo; its coder and trigger replace those of
		// the whole set.
		agregator.setPartialSettings(fake(IPartialSettingsAcquisitionTrigger.class, "getCoder", coder, "getTrigger", trigger));

		ISalvoBase tfm = agregator.getSalvoes().get(0);
		// The view keeps exactly the wrapped salvo's kind: a TFM salvo stays TFM and does not
		// become an ISalvo.
		assertTrue(tfm instanceof ISalvoTFM && !(tfm instanceof ISalvo));
		assertTrue(((ISalvoTFM) tfm).isFMCEnabled());
		assertEquals(64, ((ISalvoTFM) tfm).getPixelXCount());
		// A plain base salvo is not promoted to either richer kind.
		assertFalse(agregator.getSalvoes().get(1) instanceof ISalvo || agregator.getSalvoes().get(1) instanceof ISalvoTFM);
		assertSame(coder, agregator.getCoder());
		assertSame(trigger, agregator.getTrigger());
	}

	@Test
	public void atfmPartialSettingsOverrideGainsPRFAndUTOnly() {
		IATFMZone materialZone = fake(IATFMZone.class);
		ITransducerEmission emission = fake(ITransducerEmission.class);
		ITransducerReception reception = fake(ITransducerReception.class);
		FullSettingsDataATFMAgregator agregator = new FullSettingsDataATFMAgregator(fake(IFullSettingsDataATFM.class,
				"getPRF", 1000.0, "getFirstNumericGainOnSum", 3.0, "getMaterialZone", materialZone));

		// ATFM settings form a single set, so these partials carry no salvo index.
		agregator.setPartialSettings(fake(IPartialSettingsGain.class, "getFirstNumericGainOnSum", 6.0));
		agregator.setPartialSettings(fake(IPartialSettingsUT.class, "getPRF", 500.0, "getTransducerEmission", emission,
				"getTransducerReception", reception));
		// A gates partial is accepted without an exception, and none of the values asserted below
		// changes because of it.
		agregator.setPartialSettings(fake(IPartialSettingsGates.class, "getGates", Collections.emptyList()));

		assertEquals(6.0, agregator.getFirstNumericGainOnSum(), 0);
		assertEquals(500.0, agregator.getPRF(), 0);
		assertSame(emission, agregator.getTransducerEmission());
		assertSame(reception, agregator.getTransducerReception());
		assertSame(materialZone, agregator.getMaterialZone());
	}
}

package fr.m2m.hal.platform;

import static host.HostSettings.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.m2m.hal.CaptureHALPlatformDesktopBuilder;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameExtractor.ICurveData;
import fr.m2m.hal.access.IFrameExtractor.IImageData;
import fr.m2m.hal.access.IFrameExtractor.IPeakData;
import fr.m2m.hal.platform.access.PantherFrameInfo;
import fr.m2m.hal.settings.data.interfaces.base.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.base.EPeakDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;

import host.HostSettings;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Frames of a running emulated acquisition, read as the host reads them: through the platform's
 * locks, the frame info and the extractor.
 */
public class LiveFramesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private IPlatform platform;
	private IPlatformAcquisitionEngine engine;

	@Before
	public void create() throws Exception {
		platform = new CaptureHALPlatformDesktopBuilder().createPlatform(new File("target/hal").getAbsoluteFile(), null, folder.newFolder("tmp"),
				EnumPlatform.PANTHER_EMU, EnumMuxUS.MUX_64x64, Optional.empty());
		engine = platform.getAcquisitionEngine();
	}

	@After
	public void dispose() {
		engine.stop();
		platform.dispose();
	}

	private static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			T value = supplier.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(5);
		}
		throw new AssertionError("nothing came");
	}

	private static ICurveData ascan(PantherFrameInfo info, IFrameExtractor extractor, int salvo, int gate, int shot) {
		return extractor.extractSignalData(info.getBufferView(info.getSignalDataAddress(0, salvo, gate, 1, shot),
				info.getSignalDataSize(0, salvo, gate, 1, shot)), salvo, gate, 1, shot);
	}

	private static IPeakData peak(PantherFrameInfo info, IFrameExtractor extractor, int salvo, int gate, int shot) {
		return extractor.extractPeakData(info.getBufferView(info.getPeakDataAddress(0, salvo, gate, shot),
				info.getPeakDataSize(0, salvo, gate, shot)), salvo, gate, shot);
	}

	private static int top(ICurveData curve) {
		int top = 0;
		for (int i = 1; i < curve.getSampleCount(); i++) {
			top = Math.abs(curve.getValue(i)) > Math.abs(curve.getValue(top)) ? i : top;
		}
		return top;
	}

	@Test
	public void framesShowTheConfiguredSalvosWithTheirEchoPeaksAndImage() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		engine.start(EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS);
		waitFor(engine::lockLosslessFrame);
		PantherFrameInfo info = (PantherFrameInfo) engine.getLosslessLockedFrameInfo();
		IFrameExtractor extractor = engine.getLosslessLockedFrameExtractor();

		assertEquals(Set.of(0, 1), info.getSalvoIds());
		assertEquals(2, info.getShotCount(0));
		assertEquals(4, info.getShotCount(1));
		assertEquals(Set.of(32, 1), info.getDataIds(0));
		int previousEcho = -1;
		for (int shot = 0; shot < 2; shot++) {
			// 20 µs digitised at 50 MHz; the echo is the gate's peak, inside the peak gate (10 to 15 µs
			// after a 5 µs delay: samples 250 to 500), and comes later for the second shot.
			ICurveData ascan = ascan(info, extractor, 0, 32, shot);
			assertEquals(1000, ascan.getSampleCount());
			IPeakData peak = peak(info, extractor, 0, 1, shot);
			assertTrue(peak.isValid());
			assertEquals(top(ascan), peak.getSampleIndex());
			assertEquals(Math.abs(ascan.getValue(top(ascan))), peak.getValue(), 0);
			assertTrue(peak.getSampleIndex() >= 250 && peak.getSampleIndex() < 500 && peak.getSampleIndex() > previousEcho);
			previousEcho = peak.getSampleIndex();
		}
		assertFalse(info.hasSignalData(0, 1));

		assertTrue(info.hasImageData(1, 32));
		IImageData image = extractor.extractImageData(info.getBufferView(info.getImageDataAddress(0, 1, 32), info.getImageDataSize(0, 1, 32)), 1, 32);
		int columns = image.getColumnCount();
		int rows = image.getRowCount();
		assertEquals(columns * rows * 4, info.getImageDataSize(0, 1, 32));
		assertTrue(image.getValue(columns / 2, rows / 2) > image.getValue(0, 0));
		assertEquals(rows / 2, extractor.extractHEchoData(info.getBufferView(info.getHEchoDataAddress(0, 1, 32),
				info.getHEchoDataSize(0, 1, 32)), 1, 32).getSampleIndex(columns / 2));
		float time = extractor.extractTrigger(null).getTime();
		engine.unlockLosslessFrame();

		waitFor(engine::lockLosslessFrame);
		assertTrue(engine.getLosslessLockedFrameExtractor().extractTrigger(null).getTime() > time);
		engine.unlockLosslessFrame();
	}

	@Test
	public void withoutRangesTheCoderPathGivesCodersAndTime() throws Exception {
		platform.getSettingsGenerator().configure(fake(IFullSettingsDataGeneric.class, "getSalvoes", List.of()));
		engine.setCoderValue(0, 7);
		engine.start(EAcquisitionMode.VISUALIZATION);
		assertTrue(engine.isStarted());
		waitFor(engine::lockVisualizationData);
		assertEquals(Set.of(), engine.getVisualizationLockedFrameInfo().getSalvoIds());
		IFrameExtractor.ITrigger trigger = engine.getVisualizationLockedFrameExtractor().extractTrigger(null);
		assertEquals(7, trigger.getCoderValue(0));
		float time = trigger.getTime();
		engine.unlockVisualizationData();
		Thread.sleep(20);
		waitFor(engine::lockVisualizationData);
		assertTrue(engine.getVisualizationLockedFrameExtractor().extractTrigger(null).getTime() > time);
		engine.unlockVisualizationData();
		engine.stop();
		assertFalse(engine.isStarted());
	}

	@Test
	public void eachGateFindsItsOwnBlocksWhateverTheGateOrder() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		// A peak gate with no echo in it (15 to 20 µs) now comes before the capture gate.
		IGate late = fake(IGate.class, "getId", 1, "getStart", (IntFunction<Double>) t -> 15.0, "getLength", (IntFunction<Double>) t -> 5.0,
				"getThreshold", 20.0, "getThresholdType", EThresholdType.POSITIVE, "getPeakDetectionMode", EPeakDetectionMode.PEAK_MAX,
				"getDecimationFactors", Set.of(1), "isPeakEnabled", true);
		platform.getSettingsGenerator().configurePartial(fake(IPartialSettingsGates.class, "getSalvoIdx", 0,
				"getGates", List.of(late, HostSettings.gates().get(0))));
		engine.start(EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS);
		waitFor(engine::lockLosslessFrame);
		PantherFrameInfo info = (PantherFrameInfo) engine.getLosslessLockedFrameInfo();
		IFrameExtractor extractor = engine.getLosslessLockedFrameExtractor();

		assertFalse(info.hasSignalData(0, 1));
		assertTrue(info.hasSignalData(0, 32));
		assertTrue(info.hasPeakData(0, 1) && info.hasPeakData(0, 32));
		assertFalse(peak(info, extractor, 0, 1, 0).isValid());
		ICurveData ascan = ascan(info, extractor, 0, 32, 0);
		assertEquals(top(ascan), peak(info, extractor, 0, 32, 0).getSampleIndex());
		engine.unlockLosslessFrame();
	}

	@Test
	public void locksNestAndEachLosslessUnlockReleasesOneFrame() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		// One trigger per top of the host's coder 0, so that frames come only when it moves.
		ICoderInput input = fake(ICoderInput.class);
		platform.getSettingsGenerator().configurePartial(fake(IPartialSettingsAcquisitionTrigger.class,
				"getCoder", fake(ICoder.class, "getCoderInput", (Function<ECoderInput, ICoderInput>) i -> input),
				"getTrigger", fake(ITrigger.class, "getType", ETriggerType.CODER_INPUT_1, "getCoderStep", 1)));
		engine.start(EAcquisitionMode.VISUALIZATION);
		waitFor(() -> engine.getLosslessFrameAvailableCount() == 1);
		engine.incrementCoderValue(0, 2);
		waitFor(() -> engine.getLosslessFrameAvailableCount() == 3);

		engine.lockLosslessFrame();
		engine.lockLosslessFrame();
		engine.unlockLosslessFrame();
		assertEquals(3, engine.getLosslessFrameAvailableCount());
		engine.unlockLosslessFrame();
		assertEquals(2, engine.getLosslessFrameAvailableCount());

		// A visualization unlock releases every frame ready at the first lock, once the last lock
		// is undone.
		engine.lockVisualizationData();
		engine.lockVisualizationData();
		engine.unlockVisualizationData();
		assertEquals(2, engine.getLosslessFrameAvailableCount());
		engine.unlockVisualizationData();
		assertEquals(0, engine.getLosslessFrameAvailableCount());

		// A lossless unlock while a visualization lock is held is refused.
		engine.incrementCoderValue(0, 1);
		waitFor(() -> engine.getLosslessFrameAvailableCount() == 1);
		engine.lockVisualizationData();
		engine.lockLosslessFrame();
		try {
			engine.unlockLosslessFrame();
			fail("lossless unlock inside a visualization lock");
		} catch (RuntimeException e) {
			assertEquals("Call to Vizu and LossLess frames must be sequential", e.getMessage());
		}
		engine.unlockVisualizationData();
		assertEquals(0, engine.getLosslessFrameAvailableCount());
	}
}

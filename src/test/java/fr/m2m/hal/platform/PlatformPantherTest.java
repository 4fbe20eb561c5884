package fr.m2m.hal.platform;

import static host.HostSettings.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.m2m.hal.CaptureHALPlatformDesktopBuilder;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.settings.data.interfaces.base.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.multi2000.sequencer.Coder;

import host.HostSettings;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The emulated platform as the host drives it: firmware, acquisitions, coders, recording and review.
 */
public class PlatformPantherTest {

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

	private void waitUntil(BooleanSupplier condition) throws InterruptedException {
		waitFor(() -> condition.getAsBoolean());
	}

	/** Locks the next lossless frame and hands out its id. */
	private int lockLossless() throws InterruptedException {
		waitFor(engine::lockLosslessFrame);
		return engine.getLosslessLockedFrameId();
	}

	@Test
	public void firmwareCategoriesAreSelectedOpenedAndCached() {
		assertFalse(platform.isFirmwareSelected());
		assertTrue(platform.isFirmwareAvailable(EnumFirmwareCategory.TFM));
		try {
			platform.getFirmwareTools();
			fail("no category selected");
		} catch (NullPointerException e) {
			// expected
		}
		// With none selected, the properties asked for select the standard firmware.
		assertSame(platform.getFirmwareProperties(EnumFirmwareCategory.STANDARD), platform.getFirmwareProperties());
		assertEquals(EnumFirmwareCategory.STANDARD, platform.getFirmwareCategory());
		assertSame(platform.getFirmwareProperties(EnumFirmwareCategory.TFM), platform.getFirmwareProperties(EnumFirmwareCategory.TFM));
		assertNotSame(platform.getFirmwareProperties(EnumFirmwareCategory.TFM), platform.getFirmwareProperties(EnumFirmwareCategory.TFM_HR));
		assertTrue(platform.getFirmwareTools(EnumFirmwareCategory.TFM) instanceof FwTFMTools);

		platform.selectFirmware(EnumFirmwareCategory.ATFM);
		platform.openFirmware();
		assertTrue(platform.isFirmwareOpened());
		assertSame(platform.getFirmwareTools(EnumFirmwareCategory.ATFM), platform.getFirmwareTools());
		assertTrue(platform.getFirmwareProperties() instanceof FwATFMProperties);
		assertTrue(platform.getSettingsGenerator() instanceof SettingsGeneratorATFM);
		PlatformPanther panther = (PlatformPanther) platform;
		assertSame(panther.getSettingsGenerator(EnumFirmwareCategory.STANDARD), panther.getSettingsGenerator(EnumFirmwareCategory.TFM));
		platform.closeFirmware();
		platform.unselectFirmware();
		assertFalse(platform.isFirmwareOpened());
		assertFalse(platform.isFirmwareSelected());
		assertSame(panther.getSettingsGenerator(EnumFirmwareCategory.STANDARD), platform.getSettingsGenerator());
	}

	@Test
	public void visualizationHandsOutFramesInEitherMode() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		engine.start(EAcquisitionMode.VISUALIZATION);
		assertTrue(engine.isStarted());
		assertFalse(engine.isRecording());
		waitFor(engine::lockVisualizationData);
		assertEquals(0, engine.getVisualizationLockedFrameId());
		assertEquals(Set.of(0, 1), engine.getVisualizationLockedFrameInfo().getSalvoIds());
		assertNotNull(engine.getVisualizationLockedFrameExtractor());
		engine.unlockVisualizationData();
		waitFor(engine::lockVisualizationData);
		assertEquals(1, engine.getVisualizationLockedFrameId());
		engine.unlockVisualizationData();

		// A new start stops the running acquisition and counts the frames again.
		engine.start(EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS);
		assertEquals(EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS, engine.getCurrentMode());
		assertEquals(0, lockLossless());
		assertEquals(Set.of(0, 1), engine.getLosslessLockedFrameInfo().getSalvoIds());
		engine.unlockLosslessFrame();
		engine.stop();
		waitUntil(() -> !engine.isStarted());
	}

	@Test
	public void recordingPausesAndResumes() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		engine.start(EAcquisitionMode.RECORDING);
		assertTrue(engine.isRecording());
		assertEquals(0, lockLossless());
		engine.unlockLosslessFrame();
		engine.pause();
		assertTrue(engine.isPaused());
		assertEquals(0, engine.getLosslessFrameAvailableCount());
		assertNull(engine.lockLosslessFrame());
		engine.resume();
		assertFalse(engine.isPaused());
		assertEquals(1, lockLossless());
		engine.unlockLosslessFrame();

		// Paused recording hands out nothing, and resumes as a recording.
		engine.start(EAcquisitionMode.RECORDING_PAUSED);
		assertFalse(engine.isRecording());
		assertNull(engine.lockLosslessFrame());
		engine.resume();
		assertEquals(EAcquisitionMode.RECORDING, engine.getCurrentMode());
		assertEquals(0, lockLossless());
		engine.unlockLosslessFrame();
	}

	@Test
	public void snapshotAndAutoStopConditionStopTheRecording() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		engine.start(EAcquisitionMode.RECORDING_SNAPSHOT);
		assertTrue(engine.acquisitionFileExists());
		for (int id = 0; id < 2; id++) {
			assertEquals(id, lockLossless());
			engine.unlockLosslessFrame();
		}
		assertFalse(engine.isRecordStoppedAutomatically());
		// The third frame is unlocked by its lock, which stops the snapshot.
		waitFor(engine::lockLosslessFrame);
		assertTrue(engine.isRecordStoppedAutomatically());
		waitUntil(() -> !engine.isStarted());

		engine.start(EAcquisitionMode.RECORDING);
		assertFalse(engine.isRecordStoppedAutomatically());
		engine.configureAutoStopCondition(() -> true);
		waitFor(engine::lockLosslessFrame);
		assertTrue(engine.isRecordStoppedAutomatically());
		waitUntil(() -> !engine.isStarted());
		engine.clearAutoStopCondition();
	}

	@Test
	public void codersFollowTheHostNumbering() throws Exception {
		Coder[] coders = ((PlatformPanther) platform).getDevice().getCodersTempsMeca();
		engine.resetAllCoders();
		// Host coders 0, 1 and 2 are device inputs 1, 2 and 3.
		engine.setCoderValue(0, 100);
		engine.incrementCoderValue(1, 5);
		engine.decrementCoderValue(2, 3);
		assertEquals(100, engine.getCoderValue(0));
		assertEquals(5, engine.getCoderValue(1));
		assertEquals(-3, engine.getCoderValue(2));
		assertEquals(-3, coders[3].getCurrentValue(), 0);
		assertEquals(0, engine.getCoderValue(7));
		// A reset takes the device input as given.
		assertTrue(engine.resetCoder(1));
		assertEquals(0, engine.getCoderValue(0));
		assertEquals(5, engine.getCoderValue(1));
		assertFalse(engine.resetCoder(42));

		// An inverted coder counts backwards: the host still reads the value it set.
		platform.getSettingsGenerator().configure(HostSettings.standard());
		ICoderInput inverted = fake(ICoderInput.class, "isInverted", true);
		platform.getSettingsGenerator().configurePartial(fake(IPartialSettingsAcquisitionTrigger.class, "getCoder",
				fake(ICoder.class, "getCoderInput", (Function<ECoderInput, ICoderInput>) input -> inverted),
				"getTrigger", fake(ITrigger.class, "getType", ETriggerType.TIMER, "getTimerFrequency", 100.0)));
		engine.setCoderValue(0, 10);
		assertEquals(10, engine.getCoderValue(0));
		assertEquals(-10, coders[1].getCurrentValue(), 0);

		// Set all: each coder starts again from its value as offset; the time coder from now.
		int[] values = new int[coders.length];
		Arrays.setAll(values, i -> 10 * i);
		engine.setCoderValues(values);
		assertEquals(0, engine.getCoderValue(0));
		assertEquals(20, coders[2].getOffset(), 0);
		assertTrue(coders[0].getOffset() > 0);
	}

	@Test
	public void recordsTheMarkedFramesAndReviewsThem() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		assertFalse(engine.acquisitionFileExists());
		engine.start(EAcquisitionMode.RECORDING);
		// Frames 0 and 2 are marked; frame 1 is trashed on its unlock.
		for (int id = 0; id < 3; id++) {
			assertEquals(id, lockLossless());
			if (id != 1) {
				engine.markLosslessLockedFrameIdToRecording();
			}
			engine.unlockLosslessFrame();
		}
		assertTrue(engine.acquisitionFileExists());
		engine.stop();
		waitUntil(() -> !engine.isStarted());
		File dir = new File(folder.getRoot(), "record");
		engine.saveAcquisitionFile(dir);
		assertTrue(new File(dir, "acquiInfo.xml").exists());
		assertFalse(new File(folder.getRoot(), "tmp/acq_data.bin").exists());

		IFrameAccess access = new CaptureHALPlatformDesktopBuilder().createPlatformForReviewOnly(EnumPlatform.PANTHER_EMU).openDataFile(dir, null);
		assertEquals(2, access.getAvailableFrameCount());
		assertEquals(Set.of(0, 1), access.getFrameInfo().getSalvoIds());
		access.close();
		access = platform.openDataFile(dir, null);
		assertEquals(2, access.getAvailableFrameCount());
		access.close();
	}

	@Test
	public void deletesTheRecordingLeftInTheTempRoot() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		engine.start(EAcquisitionMode.RECORDING);
		lockLossless();
		engine.markLosslessLockedFrameIdToRecording();
		engine.unlockLosslessFrame();
		engine.stop();
		waitUntil(() -> !engine.isStarted());
		File data = new File(folder.getRoot(), "tmp/acq_data.bin");
		assertTrue(data.exists());
		engine.deleteAcquisitionFile();
		assertFalse(data.exists());
	}
}

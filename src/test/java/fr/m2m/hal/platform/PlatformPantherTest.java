/*
 * Drives the emulated Panther platform through its host-facing interfaces. Each test builds a
 * fresh platform over a temporary folder, configures it from HostSettings, starts the acquisition
 * engine in one mode and takes frames through the visualization or lossless locks. Frame contents
 * are read by pairing the frame info, which gives each block's address and size, with an extractor
 * that decodes that block's bytes. Recordings are saved to a directory and reopened by a
 * review-only platform, which must give back the same bytes. Every test ends with the engine
 * stopped and the platform disposed, which the @After method does whatever the test left running.
 */
package fr.m2m.hal.platform;

import static host.HostSettings.fake;
import static org.junit.Assert.assertArrayEquals;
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
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameExtractor.ICurveData;
import fr.m2m.hal.access.IFrameExtractor.IImageData;
import fr.m2m.hal.access.IFrameExtractor.IPeakData;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.access.PantherFrameInfo;
import fr.m2m.hal.settings.data.interfaces.base.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.base.EPeakDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.multi2000.sequencer.AcquisitionEngine;
import fr.m2m.multi2000.sequencer.Coder;

import host.HostSettings;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The emulated platform as the host drives it: firmware, acquisitions and their frames, read through
 * the platform's locks, the frame info and the extractor, coders, recording and review.
 */
public class PlatformPantherTest {

	/**
	 * Gives each test its own root. The platform's temp directory is the "tmp" folder under it,
	 * which is where the recording tests look for tmp/acq_data.bin.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private IPlatform platform;
	private IPlatformAcquisitionEngine engine;

	@Before
	public void create() throws Exception {
		// The HAL files come from target/hal as an absolute path. newFolder creates the temp
		// directory before the platform is built, so the platform gets one that already exists.
		platform = new CaptureHALPlatformDesktopBuilder().createPlatform(new File("target/hal").getAbsoluteFile(), null, folder.newFolder("tmp"),
				EnumPlatform.PANTHER_EMU, EnumMuxUS.MUX_64x64, Optional.empty());
		// Fetched once per test and used across every start and stop cycle of that test.
		engine = platform.getAcquisitionEngine();
	}

	@After
	public void dispose() {
		// Stop comes before dispose, so no acquisition is still running when the platform goes
		// away.
		engine.stop();
		platform.dispose();
	}

	/**
	 * Polls up to 1000 times, 5 ms apart, so a result has at least 5 seconds to appear before the
	 * test fails with an AssertionError. A value counts as arrived when it is non-null and not
	 * Boolean.FALSE, so the same helper serves lock calls that return an object or a Boolean as
	 * well as plain conditions.
	 */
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
		// The boolean is boxed: false keeps polling and true ends the wait.
		waitFor(() -> condition.getAsBoolean());
	}

	/** Locks the next lossless frame and hands out its id. */
	private int lockLossless() throws InterruptedException {
		// The lock is retried until it succeeds, and only then does getLosslessLockedFrameId name
		// the frame just locked. The caller must unlock it.
		waitFor(engine::lockLosslessFrame);
		return engine.getLosslessLockedFrameId();
	}

	/**
	 * Builds a view over exactly one A-scan block of the locked frame by asking the frame info for
	 * its address and size with the same arguments. It then decodes that view with the same salvo,
	 * gate and shot. The last-but-one argument is always 1 here.
	 */
	private static ICurveData ascan(PantherFrameInfo info, IFrameExtractor extractor, int salvo, int gate, int shot) {
		return extractor.extractSignalData(info.getBufferView(info.getSignalDataAddress(0, salvo, gate, 1, shot),
				info.getSignalDataSize(0, salvo, gate, 1, shot)), salvo, gate, 1, shot);
	}

	/**
	 * Uses the same pairing of address, size and extractor as ascan, for the peak block of one
	 * gate and shot.
	 */
	private static IPeakData peak(PantherFrameInfo info, IFrameExtractor extractor, int salvo, int gate, int shot) {
		return extractor.extractPeakData(info.getBufferView(info.getPeakDataAddress(0, salvo, gate, shot),
				info.getPeakDataSize(0, salvo, gate, shot)), salvo, gate, shot);
	}

	private static float[] samples(ICurveData curve) {
		// Copies the curve into an array so that whole A-scans can be compared with
		// assertArrayEquals after the frame is unlocked.
		float[] samples = new float[curve.getSampleCount()];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = curve.getValue(i);
		}
		return samples;
	}

	/** Reads a part of a reviewed frame. */
	private static ByteBuffer read(IFrameAccess access, int frame, long address, int size) throws Exception {
		// A reviewed frame is not viewed in place like a live one: its part is copied into a
		// buffer of exactly size bytes that the access allocates.
		ByteBuffer buffer = access.allocateBuffer(size);
		access.readFramePart(frame, address, size, buffer);
		return buffer;
	}

	private static int top(ICurveData curve) {
		// Finds the index of the sample with the largest magnitude. Only a strictly larger value
		// moves it, so the first sample wins on ties, and an empty curve gives 0.
		int top = 0;
		for (int i = 1; i < curve.getSampleCount(); i++) {
			top = Math.abs(curve.getValue(i)) > Math.abs(curve.getValue(top)) ? i : top;
		}
		return top;
	}

	@Test
	public void firmwareCategoriesAreSelectedOpenedAndCached() {
		// A fresh platform has no category selected, yet every category can still be queried.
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
		// Properties are cached per category: each call gives the same instance, and another
		// category gets a different one.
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
		// STANDARD and TFM share a single settings generator instance.
		assertSame(panther.getSettingsGenerator(EnumFirmwareCategory.STANDARD), panther.getSettingsGenerator(EnumFirmwareCategory.TFM));
		platform.closeFirmware();
		platform.unselectFirmware();
		assertFalse(platform.isFirmwareOpened());
		assertFalse(platform.isFirmwareSelected());
		// With nothing selected, the default generator falls back to the STANDARD one.
		assertSame(panther.getSettingsGenerator(EnumFirmwareCategory.STANDARD), platform.getSettingsGenerator());
	}

	@Test
	public void visualizationHandsOutFramesInEitherMode() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		engine.start(EAcquisitionMode.VISUALIZATION);
		assertTrue(engine.isStarted());
		assertFalse(engine.isRecording());
		waitFor(engine::lockVisualizationData);
		// Frame ids count from 0 in each acquisition, and the next lock after an unlock gets id 1.
		assertEquals(0, engine.getVisualizationLockedFrameId());
		// The two salvos, 0 and 1, come from HostSettings.standard().
		assertEquals(Set.of(0, 1), engine.getVisualizationLockedFrameInfo().getSalvoIds());
		assertNotNull(engine.getVisualizationLockedFrameExtractor());
		engine.unlockVisualizationData();
		waitFor(engine::lockVisualizationData);
		assertEquals(1, engine.getVisualizationLockedFrameId());
		engine.unlockVisualizationData();

		// A new start stops the running acquisition and counts the frames again.
		engine.start(EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS);
		assertEquals(EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS, engine.getCurrentMode());
		// The id is back to 0 because the restart began a new count.
		assertEquals(0, lockLossless());
		assertEquals(Set.of(0, 1), engine.getLosslessLockedFrameInfo().getSalvoIds());
		// Visualisation writes no recording: a mark keeps nothing and fails nothing.
		engine.markLosslessLockedFrameIdToRecording();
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
		// While paused no frame is queued, so a lock returns null at once instead of waiting.
		assertEquals(0, engine.getLosslessFrameAvailableCount());
		assertNull(engine.lockLosslessFrame());
		engine.resume();
		assertFalse(engine.isPaused());
		// Ids carry on across the pause: the next frame is 1, not 0.
		assertEquals(1, lockLossless());
		engine.unlockLosslessFrame();

		// Paused recording hands out nothing, and resumes as a recording.
		engine.start(EAcquisitionMode.RECORDING_PAUSED);
		assertFalse(engine.isRecording());
		assertNull(engine.lockLosslessFrame());
		engine.resume();
		// Resuming a paused start turns it into a plain recording.
		assertEquals(EAcquisitionMode.RECORDING, engine.getCurrentMode());
		assertEquals(0, lockLossless());
		engine.unlockLosslessFrame();

		// A stop waits for the lossless lock still held, which its holder can undo meanwhile.
		lockLossless();
		Thread stopping = new Thread(engine::stop);
		stopping.start();
		// Gives the stopping thread time to reach its wait on the held lock before the lock is
		// released.
		Thread.sleep(100);
		long unlock = System.nanoTime();
		engine.unlockLosslessFrame();
		// The unlock must return within 500 ms even though stop is waiting on that same lock.
		assertTrue(System.nanoTime() - unlock < 500_000_000L);
		stopping.join();
	}

	@Test
	public void snapshotAndAutoStopConditionStopTheRecording() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		engine.start(EAcquisitionMode.RECORDING_SNAPSHOT);
		// A snapshot recording creates its file as soon as it starts.
		assertTrue(engine.acquisitionFileExists());
		for (int id = 0; id < 2; id++) {
			assertEquals(id, lockLossless());
			engine.unlockLosslessFrame();
		}
		// After two frames the snapshot is still running.
		assertFalse(engine.isRecordStoppedAutomatically());
		// The third frame is unlocked by its lock, which stops the snapshot.
		waitFor(engine::lockLosslessFrame);
		assertTrue(engine.isRecordStoppedAutomatically());
		waitUntil(() -> !engine.isStarted());

		engine.start(EAcquisitionMode.RECORDING);
		assertFalse(engine.isRecordStoppedAutomatically());
		// A condition that is always true stops the recording at the next frame lock.
		engine.configureAutoStopCondition(() -> true);
		waitFor(engine::lockLosslessFrame);
		assertTrue(engine.isRecordStoppedAutomatically());
		waitUntil(() -> !engine.isStarted());
		// Cleared so that the condition does not apply to a later start.
		engine.clearAutoStopCondition();
	}

	@Test
	public void codersFollowTheHostNumbering() throws Exception {
		// Gives direct access to the device coders, indexed by device input, to see what the host
		// calls change underneath.
		Coder[] coders = ((PlatformPanther) platform).getDevice().getCodersTempsMeca();
		engine.resetAllCoders();
		// Host coders 0, 1 and 2 are device inputs 1, 2 and 3.
		engine.setCoderValue(0, 100);
		engine.incrementCoderValue(1, 5);
		engine.decrementCoderValue(2, 3);
		assertEquals(100, engine.getCoderValue(0));
		assertEquals(5, engine.getCoderValue(1));
		assertEquals(-3, engine.getCoderValue(2));
		// Host coder 2 lands in device coder 3.
		assertEquals(-3, coders[3].getCurrentValue(), 0);
		// A coder that was never set reads 0 after the reset.
		assertEquals(0, engine.getCoderValue(7));
		// A reset takes the device input as given.
		assertTrue(engine.resetCoder(1));
		assertEquals(0, engine.getCoderValue(0));
		assertEquals(5, engine.getCoderValue(1));
		// There is no input 42, so nothing is reset and false is returned.
		assertFalse(engine.resetCoder(42));

		// An inverted coder counts backwards: the host still reads the value it set.
		platform.getSettingsGenerator().configure(HostSettings.standard());
		ICoderInput inverted = fake(ICoderInput.class, "isInverted", true);
		// Sets a 100 Hz timer trigger, and the coder returns the inverted input for every input
		// asked for.
		platform.getSettingsGenerator().configurePartial(fake(IPartialSettingsAcquisitionTrigger.class, "getCoder",
				fake(ICoder.class, "getCoderInput", (Function<ECoderInput, ICoderInput>) input -> inverted),
				"getTrigger", fake(ITrigger.class, "getType", ETriggerType.TIMER, "getTimerFrequency", 100.0)));
		engine.setCoderValue(0, 10);
		assertEquals(10, engine.getCoderValue(0));
		// Device coder 1 holds -10 for the host value 10.
		assertEquals(-10, coders[1].getCurrentValue(), 0);

		// Set all: each coder starts again from its value as offset; the time coder from now.
		int[] values = new int[coders.length];
		// Sets values[i] = 10 * i, indexed like the device coders: 0, 10, 20 and so on.
		Arrays.setAll(values, i -> 10 * i);
		engine.setCoderValues(values);
		// Host coder 0 reads 0 even though device coder 1 was given 10, because that value became
		// its offset.
		assertEquals(0, engine.getCoderValue(0));
		assertEquals(20, coders[2].getOffset(), 0);
		// Device coder 0 is the time coder, so its offset is the current time rather than 0.
		assertTrue(coders[0].getOffset() > 0);
	}

	@Test
	public void recordsTheMarkedFramesAndReviewsThem() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		// Salvo 1 streams full-matrix channel data, which the review reads at the end.
		platform.getSettingsGenerator().configurePartial(fake(IPartialSettingsDataStreamEnabled.class, "getSalvoIdx", 1, "isFMCEnabled", true));
		// This 5 µs start is the delay that the channel check at the end subtracts from each echo
		// time.
		platform.getSettingsGenerator().configurePartial(fake(IPartialSettingsSampling.class, "getSalvoIdx", 1, "getSamplingDelayOffset", 5.0));
		// No file exists before the first recording starts.
		assertFalse(engine.acquisitionFileExists());
		engine.start(EAcquisitionMode.RECORDING);
		// Frames 0 and 2 are marked; frame 1 is trashed on its unlock. The last frame's second A-scan
		// and its peak are kept to compare with the review.
		float[] ascan = null;
		float peakValue = 0;
		int peakIndex = -1;
		// ascan, peakValue and peakIndex are overwritten on every pass, so after the loop they
		// hold live frame 2. That is the last marked frame, which the review knows as frame 1.
		for (int id = 0; id < 3; id++) {
			assertEquals(id, lockLossless());
			if (id != 1) {
				engine.markLosslessLockedFrameIdToRecording();
			}
			PantherFrameInfo info = (PantherFrameInfo) engine.getLosslessLockedFrameInfo();
			ascan = samples(ascan(info, engine.getLosslessLockedFrameExtractor(), 0, 32, 1));
			IPeakData peak = peak(info, engine.getLosslessLockedFrameExtractor(), 0, 32, 1);
			peakValue = peak.getValue();
			peakIndex = peak.getSampleIndex();
			engine.unlockLosslessFrame();
		}
		assertTrue(engine.acquisitionFileExists());
		engine.stop();
		waitUntil(() -> !engine.isStarted());
		File dir = new File(folder.getRoot(), "record");
		engine.saveAcquisitionFile(dir);
		assertTrue(new File(dir, "acquiInfo.xml").exists());
		assertFalse(new File(folder.getRoot(), "tmp/acq_data.bin").exists());

		// A review-only platform needs no live acquisition to open the saved directory.
		IFrameAccess access = new CaptureHALPlatformDesktopBuilder().createPlatformForReviewOnly(EnumPlatform.PANTHER_EMU).openDataFile(dir, null);
		// Only frames 0 and 2 were marked, so two frames are stored and the unmarked one is
		// absent.
		assertEquals(2, access.getAvailableFrameCount());
		IFrameInfo info = access.getFrameInfo();
		IFrameExtractor extractor = access.createFrameExtractor();
		assertEquals(Set.of(0, 1), info.getSalvoIds());
		// Review frame 1 is live frame 2. Its bytes, read through readFramePart, must match the
		// A-scan kept from the live lock exactly, with a tolerance of 0.
		assertArrayEquals(ascan, samples(extractor.extractSignalData(read(access, 1, info.getSignalDataAddress(1, 0, 32, 1, 1),
				info.getSignalDataSize(1, 0, 32, 1, 1)), 0, 32, 1, 1)), 0);
		IPeakData reviewed = extractor.extractPeakData(read(access, 1, info.getPeakDataAddress(1, 0, 32, 1), info.getPeakDataSize(1, 0, 32, 1)), 0, 32, 1);
		assertEquals(peakValue, reviewed.getValue(), 0);
		assertEquals(peakIndex, reviewed.getSampleIndex());
		// The TFM salvo's 4 channels of each shot, read at their own block: digitised from 5 µs at
		// 50 MHz, shot s holds its echo 12 + 0.5 s µs away.
		assertTrue(info.hasChannelData(1, 0));
		assertEquals(4, info.getChannelCount(1, 1, 0));
		for (int shot = 0; shot < 4; shot++) {
			for (int channel = 0; channel < 4; channel++) {
				// Shot 0's echo at 12 µs lies 7 µs after the 5 µs start, so at 50 samples per µs
				// it peaks at sample 350. Each further shot adds 0.5 µs, which is 25 samples.
				assertEquals(350 + 25 * shot, top(extractor.extractChannelData(read(access, 1, info.getChannelDataAddress(1, 1, 0, shot, channel),
						info.getChannelDataSize(1, 1, 0, shot, channel)), 1, 0, shot, channel)));
			}
		}
		access.close();
		// The live platform opens the same directory and finds the same two frames.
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
		// Gate 32 is the capture gate that holds the A-scan, and gate 1 is the peak gate. Only
		// gate 32 has signal data, as checked below.
		assertEquals(Set.of(32, 1), info.getDataIds(0));
		int previousEcho = -1;
		for (int shot = 0; shot < 2; shot++) {
			// 20 µs digitised at 50 MHz; the echo is the gate's peak, inside the peak gate (10 to 15 µs
			// after a 5 µs delay: samples 250 to 500), and comes later for the second shot.
			ICurveData ascan = ascan(info, extractor, 0, 32, shot);
			// 1000 samples is 20 µs times 50 samples per µs.
			assertEquals(1000, ascan.getSampleCount());
			IPeakData peak = peak(info, extractor, 0, 1, shot);
			assertTrue(peak.isValid());
			assertEquals(top(ascan), peak.getSampleIndex());
			assertEquals(Math.abs(ascan.getValue(top(ascan))), peak.getValue(), 0);
			// previousEcho starts at -1, so the first shot always passes the later-than check.
			assertTrue(peak.getSampleIndex() >= 250 && peak.getSampleIndex() < 500 && peak.getSampleIndex() > previousEcho);
			previousEcho = peak.getSampleIndex();
		}
		assertFalse(info.hasSignalData(0, 1));

		assertTrue(info.hasImageData(1, 32));
		IImageData image = extractor.extractImageData(info.getBufferView(info.getImageDataAddress(0, 1, 32), info.getImageDataSize(0, 1, 32)), 1, 32);
		int columns = image.getColumnCount();
		int rows = image.getRowCount();
		// Each cell takes 4 bytes, so for example 10 columns by 8 rows take 320 bytes.
		assertEquals(columns * rows * 4, info.getImageDataSize(0, 1, 32));
		assertTrue(image.getValue(columns / 2, rows / 2) > image.getValue(0, 0));
		// The echo of the middle column sits at the middle row, where the image is brighter than
		// at its corner.
		assertEquals(rows / 2, extractor.extractHEchoData(info.getBufferView(info.getHEchoDataAddress(0, 1, 32),
				info.getHEchoDataSize(0, 1, 32)), 1, 32).getSampleIndex(columns / 2));
		// This frame's trigger time is kept so that the next frame's can be shown to be later.
		float time = extractor.extractTrigger(null).getTime();
		engine.unlockLosslessFrame();

		waitFor(engine::lockLosslessFrame);
		assertTrue(engine.getLosslessLockedFrameExtractor().extractTrigger(null).getTime() > time);
		engine.unlockLosslessFrame();
	}

	@Test
	public void withoutRangesTheCoderPathGivesCodersAndTime() throws Exception {
		// These settings define no salvo, so the frames carry only coders and time.
		platform.getSettingsGenerator().configure(HostSettings.coders());
		// Set before the start, so that the first frame's trigger already carries 7.
		engine.setCoderValue(0, 7);
		engine.start(EAcquisitionMode.VISUALIZATION);
		assertTrue(engine.isStarted());
		waitFor(engine::lockVisualizationData);
		assertEquals(Set.of(), engine.getVisualizationLockedFrameInfo().getSalvoIds());
		IFrameExtractor.ITrigger trigger = engine.getVisualizationLockedFrameExtractor().extractTrigger(null);
		assertEquals(7, trigger.getCoderValue(0));
		float time = trigger.getTime();
		engine.unlockVisualizationData();
		// Lets time move on, so that the next trigger time is strictly later.
		Thread.sleep(20);
		waitFor(engine::lockVisualizationData);
		assertTrue(engine.getVisualizationLockedFrameExtractor().extractTrigger(null).getTime() > time);
		engine.unlockVisualizationData();
		engine.stop();
		// The stop here takes effect at once, without polling for it.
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

		// Gate 1 only detects peaks, so it has no A-scan block.
		assertFalse(info.hasSignalData(0, 1));
		assertTrue(info.hasSignalData(0, 32));
		assertTrue(info.hasPeakData(0, 1) && info.hasPeakData(0, 32));
		assertFalse(peak(info, extractor, 0, 1, 0).isValid());
		// With no echo between 15 and 20 µs, the peak is invalid and flagged as not detected.
		assertTrue(peak(info, extractor, 0, 1, 0).isNotDetected());
		ICurveData ascan = ascan(info, extractor, 0, 32, 0);
		// Gate 32 still finds its own peak even though gate 1 comes first.
		assertEquals(top(ascan), peak(info, extractor, 0, 32, 0).getSampleIndex());
		engine.unlockLosslessFrame();
	}

	@Test
	public void aProviderReadsEachFifoUnderItsOwnConsumerNumber() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		// This provider comes after a reader of the data fifo that has gone: its number there is
		// not the one it has in the desc and AD fifos.
		CaptureDataProvider provider = new CaptureDataProvider() {
			@Override
			public void fifosSet() {
				Object reader = new Object();
				fifoData.addConsom(reader);
				fifoData.removeConsom(reader);
				super.fifosSet();
			}
		};
		// The provider is tied to the platform and engine before it joins the engine's tasks and
		// before the acquisition starts.
		provider.setPlatform((PlatformPanther) platform);
		provider.setEngine(AcquisitionEngine.getInstance());
		AcquisitionEngine.getInstance().addExternalTask(provider);
		engine.start(EAcquisitionMode.VISUALIZATION);
		waitFor(provider::lockVizualisationFrame);
		provider.unlockVizualisationFrame();
		waitFor(provider::lockLossLessFrame);
		provider.unlockLossLessFrame();

		// Paused, it drains the frames, and takes them again once resumed.
		waitUntil(() -> provider.getNbReadableCell() > 0);
		engine.pause();
		// The engine and the provider are both paused, and they are resumed in the same order.
		provider.pause();
		waitUntil(() -> provider.getNbReadableCell() == 0);
		engine.resume();
		provider.resume();
		waitFor(provider::lockVizualisationFrame);
		provider.unlockVizualisationFrame();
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
		// One frame is ready before the coder moves.
		waitFor(() -> engine.getLosslessFrameAvailableCount() == 1);
		engine.incrementCoderValue(0, 2);
		// Two coder steps add two frames, for 3 in all.
		waitFor(() -> engine.getLosslessFrameAvailableCount() == 3);

		engine.lockLosslessFrame();
		engine.lockLosslessFrame();
		engine.unlockLosslessFrame();
		// The inner unlock of nested lossless locks releases nothing.
		assertEquals(3, engine.getLosslessFrameAvailableCount());
		engine.unlockLosslessFrame();
		// Only the outermost unlock releases a frame, exactly one.
		assertEquals(2, engine.getLosslessFrameAvailableCount());

		// A visualization unlock releases every frame ready at the first lock, once the last lock
		// is undone.
		engine.lockVisualizationData();
		engine.lockVisualizationData();
		engine.unlockVisualizationData();
		assertEquals(2, engine.getLosslessFrameAvailableCount());
		engine.unlockVisualizationData();
		// Both remaining frames were ready at the first lock, so both go with the last unlock.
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
			// The message is compared exactly, so rewording it breaks this test.
			assertEquals("Call to Vizu and LossLess frames must be sequential", e.getMessage());
		}
		engine.unlockVisualizationData();
		// The visualization unlock also releases the frame that the refused lossless unlock left
		// behind.
		assertEquals(0, engine.getLosslessFrameAvailableCount());
	}
}

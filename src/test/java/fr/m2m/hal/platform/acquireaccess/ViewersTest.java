/*
 * These tests start a Panther emulator in recording mode and lock one lossless frame. The viewers
 * draw that frame, and the test reads what they drew from their private fields through reflection.
 * It then extracts the same data from the locked frame through the engine's extractor and requires
 * the two to be equal. Keeping the frame locked while the viewers draw means both sides see the
 * same buffer. The tests rely on the viewer classes' field names, so renaming one of those fields
 * fails them with NoSuchFieldException.
 */
package fr.m2m.hal.platform.acquireaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.m2m.hal.CaptureHALPlatformDesktopBuilder;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameExtractor.ICurveData;
import fr.m2m.hal.access.IFrameExtractor.IImageData;
import fr.m2m.hal.access.IFrameExtractor.IPeakData;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.hal.platform.access.PantherFrameInfo;

import host.Host;
import host.HostSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The debug windows of live frames, fed as the host feeds them (run under a display: .ci/run uses
 * xvfb-run): what each panel holds is the locked frame's data.
 */
public class ViewersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private IPlatform platform;
	private IPlatformAcquisitionEngine engine;

	@Before
	public void create() throws Exception {
		// On a headless JVM the Assume skips the test instead of failing it, and no platform is
		// created.
		Assume.assumeFalse("No display (DISPLAY unset): the viewer windows cannot open; run under xvfb-run -a", GraphicsEnvironment.isHeadless());
		platform = new CaptureHALPlatformDesktopBuilder().createPlatform(new File("target/hal").getAbsoluteFile(), null, folder.newFolder("tmp"),
				EnumPlatform.PANTHER_EMU, EnumMuxUS.MUX_64x64, Optional.empty());
		engine = platform.getAcquisitionEngine();
	}

	@After
	public void dispose() {
		// The platform is null here when create was skipped by the Assume, so there is nothing to
		// stop or dispose of.
		if (platform != null) {
			engine.stop();
			platform.dispose();
		}
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses. This reads a
	 * private field of the exact viewer class by name.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private PantherFrameInfo lockFrame() throws InterruptedException {
		// Polls up to 1000 times, 5 ms apart (about 5 s), until the engine hands out a lossless
		// frame to lock.
		for (int i = 0; i < 1000 && engine.lockLosslessFrame() == null; i++) {
			Thread.sleep(5);
		}
		return (PantherFrameInfo) engine.getLosslessLockedFrameInfo();
	}

	@Test
	public void captureWindowDrawsTheLockedFramesAscanAndPeak() throws Exception {
		// The viewer set is configured before the engine starts, so the frames acquired already
		// carry it.
		Host.configureViewerSet(platform);
		engine.start(EAcquisitionMode.RECORDING);
		// Held here, the frame stays the one that the client's nested locks draw.
		PantherFrameInfo info = lockFrame();
		ClientDataCaptureTest client = new ClientDataCaptureTest();
		client.init((PlatformPanther) platform);
		client.start();
		JLabel amplitude = ((JLabel[]) field(client.frameCapture, "labelAmplitude"))[0];
		// Waits, again up to about 5 s, while the amplitude label still shows its initial "00.00"
		// text, meaning no peak has been drawn yet.
		for (int i = 0; i < 1000 && amplitude.getText().equals("00.00"); i++) {
			Thread.sleep(5);
		}
		client.stop();
		Thread.sleep(100);
		assertTrue(client.frameCapture.isShowing());
		JPanel panel = (JPanel) field(client.frameCapture, "panelAscan");
		ICurveData curve = (ICurveData) field(panel, "curve");
		float[] drawn = new float[curve.getSampleCount()];
		for (int i = 0; i < drawn.length; i++) {
			drawn[i] = curve.getValue(i);
		}

		IFrameExtractor extractor = engine.getLosslessLockedFrameExtractor();
		// Addresses the signal data with the same arguments (gate 32) that the extractor call
		// uses, so the expected A-scan comes from the very frame still locked.
		ICurveData ascan = extractor.extractSignalData(info.getBufferView(info.getSignalDataAddress(0, 0, 32, 1, 0),
				info.getSignalDataSize(0, 0, 32, 1, 0)), 0, 32, 1, 0);
		float[] expected = new float[ascan.getSampleCount()];
		for (int i = 0; i < expected.length; i++) {
			expected[i] = ascan.getValue(i);
		}
		assertArrayEquals(expected, drawn, 0);
		// The highest sample is drawn at its place, above the middle line.
		BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints the panel into an off-screen image so that single pixels can be checked.
		panel.paint(shot.getGraphics());
		int top = 0;
		for (int i = 1; i < expected.length; i++) {
			top = expected[i] > expected[top] ? i : top;
		}
		// The x coordinate scales the sample index to the panel width. The y coordinate shifts the
		// value by 32768 over a 65536 span and flips it, since image rows grow downward; for
		// example, 16384 lands a quarter of the height from the top.
		assertEquals(Color.YELLOW.getRGB(), shot.getRGB((int) (top * (double) shot.getWidth() / expected.length),
				shot.getHeight() - (int) ((32768f + expected[top]) * shot.getHeight() / 65536.d)));
		IPeakData peak = extractor.extractPeakData(info.getBufferView(info.getPeakDataAddress(0, 0, 0, 0), info.getPeakDataSize(0, 0, 0, 0)), 0, 0, 0);
		assertTrue(peak.isValid());
		// Both labels show the plain string form of the locked frame's peak value and peak sample
		// index.
		assertEquals("" + peak.getValue(), amplitude.getText());
		assertEquals("" + peak.getSampleIndex(), ((JLabel[]) field(client.frameCapture, "labelDistance"))[0].getText());
		engine.unlockLosslessFrame();
	}

	@Test
	public void directWindowDrawsTheFifoAscanThenTheTfmImage() throws Exception {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		engine.start(EAcquisitionMode.RECORDING);
		PantherFrameInfo info = lockFrame();
		FrameAscan window = FrameAscan.getInstance();
		// The display is fed the locked frame's descriptor directly, without waiting for the live
		// feed.
		window.getDisplay().dataChanged(info.outDesc);
		assertTrue(window.isShowing());
		short[] drawn = (short[]) field(field(window, "panelAscan"), "ascan");
		ICurveData ascan = engine.getLosslessLockedFrameExtractor().extractSignalData(info.getBufferView(info.getSignalDataAddress(0, 0, 32, 1, 0),
				info.getSignalDataSize(0, 0, 32, 1, 0)), 0, 32, 1, 0);
		assertEquals(ascan.getSampleCount(), drawn.length);
		for (int i = 0; i < drawn.length; i++) {
			assertEquals(ascan.getValue(i), drawn[i], 0);
		}
		// The frame is unlocked and the engine stopped before reconfiguring; only then is the TFM
		// set configured and the engine started again.
		engine.unlockLosslessFrame();
		engine.stop();

		// With no A-scan in the first shot, the TFM panel replaces the A-scan panel.
		platform.getSettingsGenerator().configure(Host.tfmSet());
		engine.start(EAcquisitionMode.RECORDING);
		info = lockFrame();
		window.getDisplay().dataChanged(info.outDesc);
		Component panelTfm = (Component) field(window, "panelTfm");
		assertTrue(panelTfm.isShowing());
		assertFalse(((Component) field(window, "panelAscan")).isVisible());
		int[] image = (int[]) field(panelTfm, "tfm");
		IImageData expected = engine.getLosslessLockedFrameExtractor().extractImageData(info.getBufferView(info.getImageDataAddress(0, 0, 32),
				info.getImageDataSize(0, 0, 32)), 0, 32);
		assertEquals(expected.getColumnCount() * expected.getRowCount(), image.length);
		for (int i = 0; i < image.length; i++) {
			// Pixels are stored row by row: index i is column i % columns, row i / columns. With
			// 17 columns, for example, i = 20 is column 3, row 1.
			assertEquals(expected.getValue(i % expected.getColumnCount(), i / expected.getColumnCount()), image[i], 0);
		}
		engine.unlockLosslessFrame();
	}
}

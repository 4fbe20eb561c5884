/*
 * Checks how PantherPlatformFrameService reviews recordings on disk. It opens a directory, finds
 * the byte range of each part of a frame through IFrameInfo, reads those bytes with IFrameAccess
 * and decodes them with IFrameExtractor. writeRecording produces acq_desc.xml and three binary
 * files in which every value is a formula of trigger, shot and index, so each assertion can be
 * traced by hand. An acquiInfo.xml saved by PantherAcquiInfo then says which gates keep A-scans,
 * peaks or TFM data. Every read goes through read, which allocates a buffer from the access and
 * fills it from one frame.
 */
package fr.m2m.hal.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo.ETypeReglage;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameExtractor.IEchoData;
import fr.m2m.hal.access.IFrameExtractor.IPeakData;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfo;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfoCoherency;
import fr.m2m.hal.platform.access.acquimodel.AcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.PorteAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.RafaleAcquiInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PantherPlatformFrameServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A-scan shots of 32 samples with two gate peaks each */
	private static final int[][] SHOT_PA = { { 5, 64 } };
	/** ATFM shot: TFM image 4 x 3, its echoes, profile image 5 x 2 and profile */
	private static final int[][] SHOT_ATFM = { { 50, 48 }, { 51, 32 }, { 52, 24 }, { 53, 40 }, { 54, 40 } };

	@Test
	public void reviewsRecordingDescribedByAcquiInfo() throws Exception {
		File dir = folder.newFolder();
		// Writes two triggers of three shots each: two PA shots with 2 peaks each, then one ATFM
		// shot with no peaks. The frame ids used below are trigger numbers.
		writeRecording(dir, 2, new int[][][] { SHOT_PA, SHOT_PA, SHOT_ATFM }, new int[] { 2, 2, 0 });
		AcquiInfo acquiInfo = new AcquiInfo();
		// Coder resolutions 2 and 4 scale the raw coder values. Trigger 1 stores 10.5 and 11.5,
		// which read back as 21 and 46.
		acquiInfo.getCodeurResolution().add(2d);
		acquiInfo.getCodeurResolution().add(4d);
		// Salvo 0 is PA with two shots; its gate 0 saves A-scans and peaks, and its gate 1 saves
		// peaks only. Salvo 1 is ATFM with one shot, and its gate 0 saves TFM data.
		acquiInfo.getRafale().add(rafale(ETypeReglage.REGLAGE_PA, 2, gate(true, true, false), gate(false, true, false)));
		acquiInfo.getRafale().add(rafale(ETypeReglage.REGLAGE_ATFM, 1, gate(false, false, true)));
		PantherAcquiInfo.save(acquiInfo, dir + "/acquiInfo.xml");

		IFrameAccess access = new PantherPlatformFrameService().openDataFile(dir, properties());
		IFrameInfo info = access.getFrameInfo();
		IFrameExtractor extractor = access.createFrameExtractor();
		// Two frames, one per trigger written.
		assertEquals(2, access.getAvailableFrameCount());
		assertEquals(2, info.getSalvoIds().size());
		assertEquals(2, info.getShotCount(0));

		IFrameExtractor.ITrigger trigger = extractor.extractTrigger(read(access, 1, info.getTriggerAddress(1), info.getTriggerSize(1)));
		assertEquals(21, trigger.getCoderValue(0));
		assertEquals(46, trigger.getCoderValue(1));

		// Element k of trigger 1 is 100 + k, so sample 3 is 103. A block of 64 bytes of shorts
		// gives 32 samples.
		IFrameExtractor.ICurveData ascan = extractor.extractSignalData(read(access, 1, info.getSignalDataAddress(1, 0, 0, 1, 1), info.getSignalDataSize(1, 0, 0, 1, 1)), 0, 0, 1, 1);
		assertEquals(32, ascan.getSampleCount());
		assertEquals(103, ascan.getValue(3), 0);

		// A peak of shot s at trigger t has amplitude 100 + 10t + s, so shot 1 at trigger 1 gives
		// 111. Entry p has sample index 20 + p, so entry 1 gives 21.
		IPeakData peak = extractor.extractPeakData(read(access, 1, info.getPeakDataAddress(1, 0, 1, 1), info.getPeakDataSize(1, 0, 1, 1)), 0, 1, 1);
		assertEquals(111, peak.getValue(), 0);
		assertEquals(21, peak.getSampleIndex());

		// The peaks of gate 0 over both shots, with its sample indexes decimated by 2
		IEchoData echo = extractor.extractPeakEchoData(read(access, 1, info.getPeakEchoDataAddress(1, 0, 0), info.getPeakEchoDataSize(1, 0, 0)), 0, 0);
		// Gate 0 has one peak per shot. The second peak is shot 1's, with amplitude 111; its raw
		// index 20, multiplied by the compression factor 2, gives 40.
		assertEquals(2, echo.getPeakCount());
		assertEquals(111, echo.getValue(1), 0);
		assertEquals(40, echo.getSampleIndex(1));

		// The image block, type 50 with 48 bytes, holds 12 ints for 4 by 3 pixels, each 100 + k at
		// trigger 1. getValue(1, 2) is element 2 × 4 + 1 = 9, which is 109.
		assertEquals(109, extractor.extractImageData(read(access, 1, info.getImageDataAddress(1, 1, 29), info.getImageDataSize(1, 1, 29)), 1, 29).getValue(1, 2), 0);
		assertEquals(104, extractor.extractHEchoData(read(access, 1, info.getHEchoDataAddress(1, 1, 29), info.getHEchoDataSize(1, 1, 29)), 1, 29).getSampleIndex(2));
		assertEquals(106.5, extractor.extractProfileData(read(access, 1, info.getProfileDataAddress(1, 1, 30), info.getProfileDataSize(1, 1, 30)), 1, 30).getValue(2), 0);
		// The recording holds no amplitude scales: the platform's are taken
		assertEquals(1000, info.getTFMAmplitudeMaxValue(1), 0);
		assertEquals(800, info.getATFMProfileAmplitudeMaxValue(1), 0);
		access.close();
	}

	@Test
	public void reviewsM2kRecording() throws Exception {
		// M2kConfig.xml with acq_files/, written by writeRecording (3 triggers, 2 shots, 1 peak each)
		File dir = new File(getClass().getResource("/m2k").toURI());
		// An M2k recording opens with null platform properties.
		IFrameAccess access = new PantherPlatformFrameService().openDataFile(dir, null);
		IFrameInfo info = access.getFrameInfo();
		IFrameExtractor extractor = access.createFrameExtractor();
		assertEquals(3, access.getAvailableFrameCount());
		// Coder 0 follows the primary trajectory's axis, Y, of resolution 4
		assertEquals(82, extractor.extractTrigger(read(access, 2, info.getTriggerAddress(2), info.getTriggerSize(2))).getCoderValue(0));
		// Sample 5 at trigger 2 follows the same formula, 200 + 5 = 205.
		assertEquals(205, extractor.extractSignalData(read(access, 2, info.getSignalDataAddress(2, 0, 0, 1, 0), info.getSignalDataSize(2, 0, 0, 1, 0)), 0, 0, 1, 0).getValue(5), 0);
		access.close();
	}

	@Test
	public void directoryWithoutAcquisitionIsBadFileFormat() throws Exception {
		try {
			// An empty directory is rejected with IOException "Bad file format.".
			new PantherPlatformFrameService().openDataFile(folder.newFolder(), properties());
			fail();
		} catch (IOException e) {
			assertEquals("Bad file format.", e.getMessage());
		}
		// Recording files without their acq_desc.xml do not open either
		File dir = folder.newFolder();
		writeRecording(dir, 1, new int[][][] { SHOT_PA }, new int[] { 2 });
		AcquiInfo acquiInfo = new AcquiInfo();
		acquiInfo.getRafale().add(rafale(ETypeReglage.REGLAGE_PA, 1, gate(true, true, false), gate(false, true, false)));
		PantherAcquiInfo.save(acquiInfo, dir + "/acquiInfo.xml");
		// Deletes acq_desc.xml after writing, leaving acquiInfo.xml and the binary files. Opening
		// then fails with a RuntimeException whose cause message starts with "Cannot read".
		assertTrue(new File(dir, "acq_desc.xml").delete());
		try {
			new PantherPlatformFrameService().openDataFile(dir, properties());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause().getMessage().startsWith("Cannot read"));
		}
	}

	/** Data id 32 names the gate of id 32, wherever the synchro gate stands. */
	@Test
	public void dataId32FindsItsGateAfterTheSynchroGate() throws Exception {
		File dir = folder.newFolder();
		writeRecording(dir, 1, new int[][][] { SHOT_PA }, new int[] { 0 });
		AcquiInfo acquiInfo = new AcquiInfo();
		// rafale gives the gates ids 0, 1 and 2. Gate 0 then gets synchro start 2, and gate 2 gets
		// id 32. Id 32 is therefore the third gate, the only one that saves A-scans.
		RafaleAcquiInfo rafale = rafale(ETypeReglage.REGLAGE_PA, 1, gate(false, false, false), gate(false, false, false), gate(true, false, false));
		rafale.getPorte().get(0).setSynchroStart(2);
		rafale.getPorte().get(2).setGateId(32);
		acquiInfo.getRafale().add(rafale);
		PantherAcquiInfo.save(acquiInfo, dir + "/acquiInfo.xml");
		IFrameInfo info = new PantherPlatformFrameService().openDataFile(dir, properties()).getFrameInfo();
		assertTrue(info.getDataIds(0).contains(32));
		assertTrue(info.hasSignalData(0, 32));
	}

	/** A frame whose descriptor lies past 2 GiB of acq_desc.bin, with its coders in the frame */
	@Test
	public void readsFramesPastTwoGigabytesOfDescriptors() throws Exception {
		File dir = folder.newFolder();
		// One PA shot with two 4-byte blocks, of types 2 and 3, ahead of the 64-byte A-scan, over
		// two triggers. The xml is then edited to declare 1 coder in the frame.
		writeRecording(dir, 2, new int[][][] { { { 2, 4 }, { 3, 4 }, { 5, 64 } } }, new int[] { 0 });
		File xml = new File(dir, "acq_desc.xml");
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8").replace("nbCodersInFrame=\"-1\"", "nbCodersInFrame=\"1\"").getBytes("UTF-8"));
		// A sparse acq_desc.bin whose last descriptor, frame far, is frame 1's
		int descSize = 40, far = Integer.MAX_VALUE / descSize + 1;
		try (RandomAccessFile desc = new RandomAccessFile(new File(dir, "acq_desc.bin"), "rw")) {
			byte[] frame1 = new byte[descSize];
			// Frame 1's descriptor starts at byte 40, right after frame 0's. The long cast below
			// keeps far × 40 from overflowing int.
			desc.seek(descSize);
			desc.readFully(frame1);
			desc.seek((long) far * descSize);
			desc.write(frame1);
		}
		AcquiInfo acquiInfo = new AcquiInfo();
		acquiInfo.getCodeurResolution().add(2d);
		acquiInfo.getCodeurResolution().add(4d);
		acquiInfo.getRafale().add(rafale(ETypeReglage.REGLAGE_PA, 1, gate(true, false, false)));
		PantherAcquiInfo.save(acquiInfo, dir + "/acquiInfo.xml");

		IFrameAccess access = new PantherPlatformFrameService().openDataFile(dir, properties());
		IFrameInfo info = access.getFrameInfo();
		IFrameExtractor extractor = access.createFrameExtractor();
		// The frame count equals the number of descriptor slots, far + 1.
		assertEquals(far + 1, access.getAvailableFrameCount());
		// Frame far carries a copy of frame 1's descriptor, so both frames read the same coder 1.
		// Its A-scan reads trigger 1's data, 100 + 3 = 103.
		assertEquals(extractor.extractTrigger(read(access, 1, info.getTriggerAddress(1), info.getTriggerSize(1))).getCoderValue(1),
				extractor.extractTrigger(read(access, far, info.getTriggerAddress(far), info.getTriggerSize(far))).getCoderValue(1), 0);
		assertEquals(103, extractor.extractSignalData(read(access, far, info.getSignalDataAddress(far, 0, 0, 0, 0), info.getSignalDataSize(far, 0, 0, 0, 0)), 0, 0, 0, 0).getValue(3), 0);
		access.close();
	}

	@Test
	public void coherencyKeepsRecordedScalesAndStandardSalvos() {
		AcquiInfo acquiInfo = new AcquiInfo();
		RafaleAcquiInfo tfm = rafale(ETypeReglage.REGLAGE_TFM, 1, gate(false, false, true));
		tfm.setTFMAmplitudeMinValue(-10);
		tfm.setTFMAmplitudeMaxValue(10);
		acquiInfo.getRafale().add(tfm);
		acquiInfo.getRafale().add(rafale(ETypeReglage.REGLAGE_PA, 1, gate(true, false, false)));
		IAcquiInfo read = new PantherAcquiInfo(acquiInfo);

		// The TFM salvo keeps its recorded maximum of 10, while the PA salvo gets 0 instead of the
		// platform's 1000. With null properties, checkModel returns the very object it was given.
		IRafaleAcquiInfo[] checked = PantherAcquiInfoCoherency.checkModel(read, properties()).getRafales();
		assertEquals(10, checked[0].getTFMAmplitudeMaxValue(), 0);
		assertEquals(0, checked[1].getTFMAmplitudeMaxValue(), 0);
		assertSame(read, PantherAcquiInfoCoherency.checkModel(read, null));
	}

	private static ByteBuffer read(IFrameAccess access, int frameId, long address, int size) throws IOException {
		// Allocates through the access so the buffer suits readFramePart, then fills it with size
		// bytes from the given address of frame frameId.
		ByteBuffer buffer = access.allocateBuffer(size);
		access.readFramePart(frameId, address, size, buffer);
		return buffer;
	}

	private static RafaleAcquiInfo rafale(ETypeReglage type, int nbTir, PorteAcquiInfo... gates) {
		// The type is stored by its ordinal. The fixed TFM size of 4 by 3 and profile size of 5 by
		// 2 match the blocks of SHOT_ATFM. Gates are numbered 0, 1 and so on in the given order,
		// which replaces any id set earlier.
		RafaleAcquiInfo rafale = new RafaleAcquiInfo();
		rafale.setTypeReglage(type.ordinal());
		rafale.setNbTirTotal(nbTir);
		rafale.setTfmWidth(4);
		rafale.setTfmHeight(3);
		rafale.setAtfmProfileWidth(5);
		rafale.setAtfmProfileHeight(2);
		rafale.setWaterHeight(1.5);
		for (int i = 0; i < gates.length; i++) {
			gates[i].setGateId(i);
			rafale.getPorte().add(gates[i]);
		}
		return rafale;
	}

	private static PorteAcquiInfo gate(boolean saveAscan, boolean saveAD, boolean saveTFM) {
		// Every gate keeps one echo and has compression factor 2, which turns a raw peak index of
		// 20 into 40.
		PorteAcquiInfo gate = new PorteAcquiInfo();
		gate.setSaveAscan(saveAscan);
		gate.setSaveAD(saveAD);
		gate.setSaveTFM(saveTFM);
		gate.setNbEcho(1);
		gate.setCompressionFactor(2);
		return gate;
	}

	private static IGeneralPlatformProperties properties() {
		// Platform scales: TFM from -1000 to 1000, ATFM from 0 to 800. They are used when a
		// recording holds none.
		return new IGeneralPlatformProperties() {
			@Override
			public ITFMPlatformProperties getTFMPlatformProperties() {
				return new ITFMPlatformProperties() {
					public double getTFMAmplitudeMinValue() { return -1000; }
					public double getTFMAmplitudeMaxValue() { return 1000; }
					public double getTFMAmplitudeRefValue() { return 125; }
				};
			}

			@Override
			public IATFMPlatformProperties getAtfmPlatformProperties() {
				return new IATFMPlatformProperties() {
					public double getATFMAmplitudeMinValue() { return 0; }
					public double getATFMAmplitudeMaxValue() { return 800; }
					public double getATFMAmplitudeRefValue() { return 100; }
				};
			}
		};
	}

	/**
	 * Writes a recording in the format of ControlDataDescSaveEx, with 2 coders in acq_desc.bin.
	 * shots[s] lists the {dataType, size} blocks of shot s, peaks[s] its count of peak entries.
	 * Trigger t holds: coder c = 10 t + c + 0.5; element k of a block = 100 t + k (floats for
	 * profiles, ints for images and echoes, shorts otherwise); peak p of shot s = amplitude
	 * 100 + 10 t + s, sample index 20 + p.
	 */
	private static void writeRecording(File dir, int nbTriggers, int[][][] shots, int[] peaks) throws IOException {
		// readsFramesPastTwoGigabytesOfDescriptors rewrites nbCodersInFrame="-1" to 1.
		StringBuilder xml = new StringBuilder("<ControlDataDescSave nbCartoByShot=\"2\" nbCodersInFrame=\"-1\">");
		// Each file grows in its own 64 KiB buffer in native byte order. A recording larger than
		// that in any one file would throw BufferOverflowException.
		ByteBuffer desc = allocate(), data = allocate(), ad = allocate();
		for (int t = 0; t < nbTriggers; t++) {
			for (int s = 0; s < shots.length; s++) {
				// Descriptor layout: the trigger, the shot's start offset in acq_data.bin, a zero
				// long, the coders 10t + 0.5 and 10t + 1.5, then one int size per block.
				desc.putInt(t).putLong(data.position()).putLong(0).putFloat(10 * t + 0.5f).putFloat(10 * t + 1.5f);
				// XML is written only for trigger 0, because every trigger repeats the same shot
				// layout.
				xml.append(t == 0 ? "<ShotDescSave><DataSave>" : "");
				for (int[] block : shots[s]) {
					desc.putInt(block[1]);
					xml.append(t == 0 ? "<DataDescSave dataType=\"" + block[0] + "\" isArray=\"true\" nbValue=\"" + block[1] / 2 + "\"/>" : "");
					// Types below 50 are 2-byte shorts and the others 4-byte values. For example,
					// type 5 with 64 bytes gives 32 shorts, and type 50 with 48 bytes gives 12
					// ints.
					for (int k = 0; k < block[1] / (block[0] < 50 ? 2 : 4); k++) {
						if (block[0] == 54) {
							data.putFloat(100 * t + k);
						} else if (block[0] >= 50) {
							data.putInt(100 * t + k);
						} else {
							data.putShort((short) (100 * t + k));
						}
					}
				}
				xml.append(t == 0 ? "</DataSave><ADSave>" : "");
				for (int p = 0; p < peaks[s]; p++) {
					// Each peak entry is two shorts, amplitude then sample index, described as a
					// type-8 value with nbValue 2.
					ad.putShort((short) (100 + 10 * t + s)).putShort((short) (20 + p));
					xml.append(t == 0 ? "<DataDescSave dataType=\"8\" isArray=\"true\" nbValue=\"2\"/>" : "");
				}
				xml.append(t == 0 ? "</ADSave></ShotDescSave>" : "");
			}
		}
		Files.write(new File(dir, "acq_desc.xml").toPath(), xml.append("</ControlDataDescSave>").toString().getBytes("UTF-8"));
		write(new File(dir, "acq_desc.bin"), desc);
		write(new File(dir, "acq_data.bin"), data);
		write(new File(dir, "acq_ad.bin"), ad);
	}

	private static ByteBuffer allocate() {
		return ByteBuffer.allocate(1 << 16).order(ByteOrder.nativeOrder());
	}

	private static void write(File file, ByteBuffer buffer) throws IOException {
		// Only the written part of the backing array, up to the buffer's position, goes to the
		// file.
		Files.write(file.toPath(), java.util.Arrays.copyOf(buffer.array(), buffer.position()));
	}
}

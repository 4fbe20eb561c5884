/*
 * Host stand-in. The ultrasonic-testing host application that loads this plug-in is not here:
 * this main does the host's part, one command per job, calling the plug-in's classes the way the
 * host does and printing what comes back. Run it through stubs/host (see README.md).
 */
package host;

import fr.m2m.acquire.captureapi.model.CaptureModelBuilder;
import fr.m2m.acquire.captureapi.model.M2kDataBuilder;
import fr.m2m.acquire.capturemodel.CaptureModel;
import fr.m2m.acquire.capturemodel.LinearSweep;
import fr.m2m.acquire.capturemodel.SalvoSweep;
import fr.m2m.acquire.capturemodel.SectorialSweep;
import fr.m2m.acquire.capturemodel.Specimen;
import fr.m2m.acquire.capturemodel.Transducer;
import fr.m2m.acquire.captureapi.model.AcquiInfoBuilder;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.platform.FiberConnection;
import fr.m2m.hal.platform.InetAddressDecoder;
import fr.m2m.hal.platform.Network;
import fr.m2m.hal.platform.PantherPlatformConnection;
import fr.m2m.hal.platform.PantherPlatformFrameService;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Host {

	public static void main(String[] args) throws Exception {
		String command = args.length > 0 ? args[0] : "";
		switch (command) {
		case "capture-model":
			captureModel(args[1]);
			break;
		case "review":
			review(args[1]);
			break;
		case "acqui-info":
			acquiInfo(args[1]);
			break;
		case "fiber":
			fiber(args);
			break;
		default:
			System.err.println("usage: stubs/host COMMAND [ARGS] (commands: see README.md)");
			System.exit(2);
		}
	}

	/** capture-model DIR: the capture model of the M2K acquisition in DIR. */
	private static void captureModel(String dir) {
		CaptureModel model = CaptureModelBuilder.buildCaptureModel(new File(dir),
				M2kDataBuilder.build(new File(dir, "M2kConfig.xml").getPath()));
		Specimen specimen = model.getSpecimen();
		System.out.println("specimen " + specimen.getName() + ", geometry type " + specimen.getGeometry().getType()
				+ ", material " + specimen.getMaterial().getName() + " (LW " + specimen.getMaterial().getLwSpeed() + " m/s)"
				+ ", weld type " + (specimen.getWeld() == null ? "none" : specimen.getWeld().getType()));
		for (Transducer transducer : model.getTransducers()) {
			System.out.println("transducer " + transducer.getName() + ", " + transducer.getFrequency() + " MHz, reference "
					+ transducer.getReference() + ", wedge type " + transducer.getWedge().getType() + ", probes "
					+ transducer.getProbes().length + " of " + transducer.getProbes(0).getElementDicing().getElementCount() + " elements");
		}
		for (SalvoSweep sweep : model.getSalvoSweeps()) {
			LinearSweep linear = sweep.getLinearSweep();
			SectorialSweep sectorial = sweep.getSectorialSweep();
			System.out.println("sweep type " + sweep.getType() + ", wave type " + sweep.getWaveType()
					+ (linear == null ? "" : ", elements " + linear.getFirstElement() + ".." + linear.getLastElement() + " by " + linear.getStep())
					+ (sectorial == null ? "" : ", angles " + sectorial.getInitialAngle() + ".." + sectorial.getFinalAngle() + " by " + sectorial.getAngleStep())
					+ (sweep.getTofdSetting() == null ? "" : ", TOFD spacing " + sweep.getTofdSetting().getPcs()));
		}
	}

	/** review DIR: each frame of the acquisition recorded in DIR (acquiInfo.xml, or M2kConfig.xml and acq_files/). */
	private static void review(String dir) throws Exception {
		IFrameAccess access = new PantherPlatformFrameService().openDataFile(new File(dir), null);
		IFrameInfo info = access.getFrameInfo();
		IFrameExtractor extractor = access.createFrameExtractor();
		System.out.println(access.getAvailableFrameCount() + " frames, salvos " + info.getSalvoIds());
		for (int frame = 0; frame < access.getAvailableFrameCount(); frame++) {
			IFrameExtractor.ITrigger trigger = extractor.extractTrigger(readPart(access, frame, info.getTriggerAddress(frame), info.getTriggerSize(frame)));
			StringBuilder coders = new StringBuilder();
			for (int i = 0; i < trigger.getCoderCount(); i++) {
				coders.append(' ').append(trigger.getCoderValue(i));
			}
			System.out.println("frame " + frame + ": time " + trigger.getTime() + ", coders" + coders);
			for (int salvo : info.getSalvoIds()) {
				for (int data : info.getDataIds(salvo)) {
					if (info.hasImageData(salvo, data)) {
						IFrameExtractor.IImageData image = extractor.extractImageData(readPart(access, frame,
								info.getImageDataAddress(frame, salvo, data), info.getImageDataSize(frame, salvo, data)), salvo, data);
						System.out.println("  salvo " + salvo + " data " + data + ": image " + image.getColumnCount() + " x " + image.getRowCount());
						continue;
					}
					for (int shot = 0; shot < info.getShotCount(salvo); shot++) {
						String line = "  salvo " + salvo + " shot " + shot + " gate " + data + ":";
						if (info.hasSignalData(salvo, data)) {
							IFrameExtractor.ICurveData ascan = extractor.extractSignalData(readPart(access, frame, info.getSignalDataAddress(frame, salvo, data, 1, shot),
									info.getSignalDataSize(frame, salvo, data, 1, shot)), salvo, data, 1, shot);
							int top = 0;
							for (int i = 1; i < ascan.getSampleCount(); i++) {
								top = Math.abs(ascan.getValue(i)) > Math.abs(ascan.getValue(top)) ? i : top;
							}
							line += " A-scan " + ascan.getSampleCount() + " samples, peak " + ascan.getValue(top) + " at " + top + ";";
						}
						if (info.hasPeakData(salvo, data)) {
							IFrameExtractor.IPeakData peak = extractor.extractPeakData(readPart(access, frame, info.getPeakDataAddress(frame, salvo, data, shot),
									info.getPeakDataSize(frame, salvo, data, shot)), salvo, data, shot);
							line += " gate peak " + peak.getValue() + " at sample " + peak.getSampleIndex() + (peak.isValid() ? "" : " (invalid)");
						}
						System.out.println(line);
					}
				}
			}
		}
		access.close();
	}

	private static ByteBuffer readPart(IFrameAccess access, int frame, long address, int size) throws Exception {
		ByteBuffer buffer = access.allocateBuffer(size);
		access.readFramePart(frame, address, size, buffer);
		return buffer;
	}

	/** acqui-info M2KCONFIG: the acquisition info (acquiInfo.xml) built from an M2K configuration. */
	private static void acquiInfo(String m2kConfig) throws Exception {
		File file = File.createTempFile("acquiInfo", ".xml");
		PantherAcquiInfo.save(AcquiInfoBuilder.buildAcquiInfo(M2kDataBuilder.build(m2kConfig)), file.getPath());
		System.out.print(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		file.delete();
	}

	/** fiber scan | detect LOCAL | save LOCAL MODULE... | load: the fibre links, kept in the HAL root target/hal. */
	private static void fiber(String[] args) throws Exception {
		PantherPlatformConnection connection = new PantherPlatformConnection(new File("target/hal"));
		switch (args[1]) {
		case "scan":
			for (Network network : connection.scanNetworks()) {
				System.out.println(network.getName() + " " + network.getAddress().getHostAddress());
			}
			break;
		case "detect":
			Network network = new Network(args[2], InetAddressDecoder.decode(args[2]));
			connection.detectFiber(network, () -> false, System.out::println).forEach((serial, links) -> {
				System.out.print("master " + serial + ":");
				links.forEach(link -> System.out.print(" " + link.getModuleAddress().getHostAddress() + ":" + link.getPort()));
				System.out.println();
			});
			break;
		case "save":
			List<FiberConnection> links = new ArrayList<>();
			for (int i = 3; i < args.length; i++) {
				links.add(new FiberConnection(InetAddressDecoder.decode(args[2]), InetAddressDecoder.decode(args[i]), connection.getDefaultDevicePort()));
			}
			connection.saveFiberConnection(links);
			System.out.println(links.size() + " link(s) saved");
			break;
		case "load":
			for (FiberConnection link : connection.loadFiberConnection()) {
				System.out.println(link.getLocalAddress().getHostAddress() + " -> " + link.getModuleAddress().getHostAddress() + ":" + link.getPort());
			}
			break;
		default:
			throw new IllegalArgumentException("fiber scan | detect LOCAL | save LOCAL MODULE... | load");
		}
	}
}

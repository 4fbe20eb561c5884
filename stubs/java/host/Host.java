/*
 * Host stand-in. The ultrasonic-testing host application that loads this plug-in is not here:
 * this main does the host's part, one command per job, calling the plug-in's classes the way the
 * host does and printing what comes back. Run it through stubs/host (see README.md).
 */
package host;

import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.m2m.acquire.captureapi.model.CaptureModelBuilder;
import fr.m2m.acquire.captureapi.model.M2kDataBuilder;
import fr.m2m.acquire.capturemodel.CaptureModel;
import fr.m2m.acquire.capturemodel.LinearSweep;
import fr.m2m.acquire.capturemodel.SalvoSweep;
import fr.m2m.acquire.capturemodel.SectorialSweep;
import fr.m2m.acquire.capturemodel.Specimen;
import fr.m2m.acquire.capturemodel.Transducer;
import fr.m2m.acquire.captureapi.model.AcquiInfoBuilder;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.hal.CaptureHALPlatformDesktopBuilder;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.ISettingsGeneratorPanther;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.FiberConnection;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.platform.InetAddressDecoder;
import fr.m2m.hal.platform.Network;
import fr.m2m.hal.platform.PantherPlatformConnection;
import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.hal.platform.SettingsGeneratorStandard;
import fr.m2m.hal.platform.access.PantherFrameInfo;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.RafaleAcquiInfo;
import fr.m2m.hal.platform.acquireaccess.ClientDataCaptureTest;
import fr.m2m.hal.platform.acquireaccess.FrameAscan;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.base.EPeakDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;
import fr.m2m.multi2000.sequencer.AssynchronousDisplayStartStop;
import fr.multi2000.deviceextend.PantherDevice;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntFunction;

public final class Host {

	public static void main(String[] args) throws Exception {
		String command = args.length > 0 ? args[0] : "";
		switch (command) {
		case "capture-model":
			captureModel(args[1]);
			break;
		case "review":
			review(args[1], args.length > 2 ? EnumPlatform.valueOf(args[2]) : EnumPlatform.PANTHER);
			break;
		case "acqui-info":
			acquiInfo(args[1]);
			break;
		case "fiber":
			fiber(args);
			break;
		case "platform-info":
			platformInfo(args.length > 1 ? EnumPlatform.valueOf(args[1]) : EnumPlatform.AUTO, args.length > 2 ? EnumMuxUS.valueOf(args[2]) : EnumMuxUS.MUX_AUTO);
			break;
		case "firmware":
			firmware();
			break;
		case "configure":
			configure();
			break;
		case "acquire":
			acquire(EAcquisitionMode.valueOf(args[1]), Integer.parseInt(args[2]), args.length > 3 ? args[3] : "STANDARD",
					args.length > 4 ? Integer.parseInt(args[4]) : 0);
			break;
		case "coders":
			coders();
			break;
		case "record":
			record(args[1]);
			break;
		case "viewer":
			viewer(Integer.parseInt(args[1]));
			break;
		case "viewer-direct":
			viewerDirect(args[1].equals("TFM"), Integer.parseInt(args[2]));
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

	/** review DIR [KIND]: each frame of the acquisition recorded in DIR (acquiInfo.xml, or M2kConfig.xml and acq_files/). */
	private static void review(String dir, EnumPlatform kind) throws Exception {
		IPlatformFrameServices review = new CaptureHALPlatformDesktopBuilder().createPlatformForReviewOnly(kind);
		System.out.println("review platform of " + kind + ": " + (review == null ? "none" : review.getClass().getSimpleName()));
		if (review == null) {
			return;
		}
		IFrameAccess access = review.openDataFile(new File(dir), null);
		IFrameInfo info = access.getFrameInfo();
		IFrameExtractor extractor = access.createFrameExtractor();
		System.out.println(access.getAvailableFrameCount() + " frames, salvos " + info.getSalvoIds());
		for (int frame = 0; frame < access.getAvailableFrameCount(); frame++) {
			int index = frame;
			printFrame("frame " + frame, info, extractor, frame, (address, size) -> {
				ByteBuffer buffer = access.allocateBuffer(size);
				access.readFramePart(index, address, size, buffer);
				return buffer;
			});
		}
		access.close();
	}

	/** A part of a frame, at the address and of the size that the frame info gives. */
	private interface FramePart {
		ByteBuffer read(long address, int size) throws Exception;
	}

	/**
	 * One frame as its info and extractor give it: its trigger's time and coders, then for each salvo and gate each
	 * image's size and brightest pixel, its H and V echoes and ATFM profile, the gate's peak echoes, and for each shot
	 * its A-scan (sample count and highest sample), gate peak and channels' A-scans, where present.
	 */
	private static void printFrame(String title, IFrameInfo info, IFrameExtractor extractor, int frame, FramePart part) throws Exception {
		IFrameExtractor.ITrigger trigger = extractor.extractTrigger(part.read(info.getTriggerAddress(frame), info.getTriggerSize(frame)));
		StringBuilder coders = new StringBuilder();
		for (int i = 0; i < trigger.getCoderCount(); i++) {
			coders.append(' ').append(trigger.getCoderValue(i));
		}
		System.out.println(title + ": time " + trigger.getTime() + ", coders" + coders);
		for (int salvo : info.getSalvoIds()) {
			for (int data : info.getDataIds(salvo)) {
				boolean hasImage = info.hasImageData(salvo, data);
				if (hasImage) {
					IFrameExtractor.IImageData image = extractor.extractImageData(part.read(info.getImageDataAddress(frame, salvo, data),
							info.getImageDataSize(frame, salvo, data)), salvo, data);
					int columns = image.getColumnCount();
					int top = 0;
					for (int i = 1; i < columns * image.getRowCount(); i++) {
						top = image.getValue(i % columns, i / columns) > image.getValue(top % columns, top / columns) ? i : top;
					}
					System.out.println("  salvo " + salvo + " data " + data + ": image " + columns + " x " + image.getRowCount()
							+ ", brightest at " + top % columns + ", " + top / columns);
				}
				// The ATFM couplant image (30) has no echoes, and neither ATFM image (29, 30) names a gate.
				if (hasImage && data != 30) {
					if (info.hasHEchoData(salvo, data)) {
						System.out.println("    H echoes " + echoes(extractor.extractHEchoData(part.read(info.getHEchoDataAddress(frame, salvo, data),
								info.getHEchoDataSize(frame, salvo, data)), salvo, data)));
					}
					if (info.hasVEchoData(salvo, data)) {
						System.out.println("    V echoes " + echoes(extractor.extractVEchoData(part.read(info.getVEchoDataAddress(frame, salvo, data),
								info.getVEchoDataSize(frame, salvo, data)), salvo, data)));
					}
				}
				if (info.hasProfileData(salvo, data)) {
					System.out.println("  salvo " + salvo + " data " + data + ": profile " + curve(extractor.extractProfileData(part.read(
							info.getProfileDataAddress(frame, salvo, data), info.getProfileDataSize(frame, salvo, data)), salvo, data)));
				}
				if (!hasImage && info.hasPeakEchoData(salvo, data)) {
					System.out.println("  salvo " + salvo + " gate " + data + ": peak echoes " + echoes(extractor.extractPeakEchoData(part.read(
							info.getPeakEchoDataAddress(frame, salvo, data), info.getPeakEchoDataSize(frame, salvo, data)), salvo, data)));
				}
				boolean channels = data != 29 && data != 30 && info.hasChannelData(salvo, data);
				for (int shot = 0; shot < info.getShotCount(salvo) && (!hasImage || channels); shot++) {
					String line = "  salvo " + salvo + " shot " + shot + " gate " + data + ":";
					if (!hasImage && info.hasSignalData(salvo, data)) {
						line += " A-scan " + curve(extractor.extractSignalData(part.read(info.getSignalDataAddress(frame, salvo, data, 1, shot),
								info.getSignalDataSize(frame, salvo, data, 1, shot)), salvo, data, 1, shot)) + ";";
					}
					if (!hasImage && info.hasPeakData(salvo, data)) {
						IFrameExtractor.IPeakData peak = extractor.extractPeakData(part.read(info.getPeakDataAddress(frame, salvo, data, shot),
								info.getPeakDataSize(frame, salvo, data, shot)), salvo, data, shot);
						line += " gate peak " + peak.getValue() + " at sample " + peak.getSampleIndex() + (peak.isValid() ? "" : " (invalid)");
					}
					for (int channel = 0; channels && channel < info.getChannelCount(frame, salvo, data); channel++) {
						line += " channel " + channel + " A-scan " + curve(extractor.extractChannelData(part.read(info.getChannelDataAddress(frame,
								salvo, data, shot, channel), info.getChannelDataSize(frame, salvo, data, shot, channel)), salvo, data, shot, channel)) + ";";
					}
					System.out.println(line);
				}
			}
		}
	}

	/** A curve's sample count and its highest sample (in absolute value). */
	private static String curve(IFrameExtractor.ICurveData curve) {
		int top = 0;
		for (int i = 1; i < curve.getSampleCount(); i++) {
			top = Math.abs(curve.getValue(i)) > Math.abs(curve.getValue(top)) ? i : top;
		}
		return curve.getSampleCount() + " samples, echo " + curve.getValue(top) + " at " + top;
	}

	/** A series of peaks: their count and the highest one. */
	private static String echoes(IFrameExtractor.IEchoData echoes) {
		int top = 0;
		for (int i = 1; i < echoes.getPeakCount(); i++) {
			top = echoes.getValue(i) > echoes.getValue(top) ? i : top;
		}
		return echoes.getPeakCount() + " peaks, highest " + echoes.getValue(top) + " at sample " + echoes.getSampleIndex(top);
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

	/** The HAL root that the build assembles, as the host gives it: an absolute path. */
	private static final File HAL_ROOT = new File("target/hal").getAbsoluteFile();

	/** The platform as the host creates it, the creation's begin and end printed; where none is created, the host ends. */
	private static IPlatform createPlatform(EnumPlatform kind, EnumMuxUS mux) {
		IPlatform platform = new CaptureHALPlatformDesktopBuilder().createPlatform(HAL_ROOT, null, new File(HAL_ROOT, "tmp"), kind, mux, Optional.of(new IPlatformUiHelper() {
			@Override
			public void entryCreation(EnumPlatform platform) {
				System.out.println("creating " + platform);
			}

			@Override
			public void leaveCreation(EnumPlatform platform) {
				System.out.println("creation ended (" + platform + ")");
			}
		}));
		if (platform == null) {
			System.out.println("no platform created");
			System.exit(0);
		}
		return platform;
	}

	/** platform-info [KIND [MUX]]: the platform created, its modules, properties and calibration manager. */
	private static void platformInfo(EnumPlatform kind, EnumMuxUS mux) {
		IPlatform platform = createPlatform(kind, mux);
		IPlatformConnection connection = platform.getPlatformConnnection();
		IPlatformProperties properties = platform.getProperties();
		System.out.println(platform.getSN() + ": " + platform.getPlatform() + ", " + platform.getMuxUS() + ", applications connected "
				+ PlatformPanther.getNbAppConnect(HAL_ROOT) + ", " + platform.getHCMSystem());
		for (int i = 0; i < connection.getModuleCount(); i++) {
			System.out.println("module " + connection.getDeviceName(i) + " serial " + connection.getSerielNumer(i) + ", type "
					+ connection.getDeviceType(i) + ", address " + connection.getIpAddress(i));
		}
		System.out.println(properties.getCountOfPAChannelMax() + " PA channels, PRF " + properties.getPrfMin() + " to " + properties.getPrfMax() + " Hz");
		System.out.println("calibration manager: can be calibrated " + platform.getCalibrationManager().canBeCalibrated(null)
				+ ", module calibrated on " + properties.getCalibrationDate());
		platform.dispose();
	}

	/** firmware: each category selected and opened, its properties and tools, then closed and unselected. */
	private static void firmware() {
		IPlatform platform = createPlatform(EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO);
		for (EnumFirmwareCategory category : EnumFirmwareCategory.values()) {
			platform.selectFirmware(category);
			platform.openFirmware();
			System.out.println(platform.getFirmwareCategory() + ": opened " + platform.isFirmwareOpened() + ", "
					+ platform.getFirmwareProperties().getClass().getSimpleName() + " (" + platform.getFirmwareProperties().getCountOfSalvoMax()
					+ " salvos max), " + platform.getFirmwareTools().getClass().getSimpleName());
			platform.closeFirmware();
			platform.unselectFirmware();
			System.out.println("  closed and unselected: opened " + platform.isFirmwareOpened() + ", selected " + platform.isFirmwareSelected());
		}
		platform.dispose();
	}

	/**
	 * configure: the standard set, then each partial kind and an invalid gate, then the ATFM set, as the generators,
	 * their acquisition info and the device give them back.
	 */
	private static void configure() throws Exception {
		IPlatform platform = createPlatform(EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO);
		PantherDevice device = ((PlatformPanther) platform).getDevice();
		for (EnumFirmwareCategory category : new EnumFirmwareCategory[] { EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.ATFM }) {
			IFullSettingsData settings = category == EnumFirmwareCategory.ATFM ? HostSettings.atfm() : HostSettings.standard();
			platform.selectFirmware(category);
			ISettingsGeneratorPanther generator = platform.getSettingsGenerator();
			generator.configure(settings);
			IAcquisitionInformation information = platform.getAcquisitionInformation(category, settings);
			System.out.println(category + ": " + generator.getSalvoCount() + " salvo(s), gates" + gates(generator) + ", frame of "
					+ information.getFrameSize() + " bytes, " + information.getShotCount() + " shot(s) in salvo 0, PRF max "
					+ information.getSalvoAcquisitonInformation(0).getPRFShotUTMax() + " Hz, trigger lasts " + information.getProcessTriggerDuration() + " µs");
			for (RafaleAcquiInfo rafale : generator.getAcquiInfo().getRafale()) {
				System.out.println("  salvo of " + rafale.getNbTirTotal() + " shots on " + rafale.getNbVoiesReception() + " channels, setting "
						+ IRafaleAcquiInfo.ETypeReglage.values()[rafale.getTypeReglage()] + ", " + rafale.getPorte().size() + " gate(s)");
			}
			for (int plage : device.getPlagesIndex()) {
				int first = device.getNumTirPlage(plage)[0];
				System.out.println("  device range " + plage + ": shots " + Arrays.toString(device.getNumTirPlage(plage)) + ", "
						+ device.getLongueurNumerisationPoint()[first] + " samples at " + device.getFrequenceNumerisaton(plage) / 1e6 + " MHz from "
						+ device.getRetardNumerisation(first) + " µs, gain " + device.getGainTir(first) + " dB, TFM " + device.isModeTFMActive(plage)
						+ ", ATFM " + device.isModeATFMActive(plage));
			}
			if (category == EnumFirmwareCategory.STANDARD) {
				configurePartials((SettingsGeneratorStandard) generator);
			}
		}
		platform.dispose();
	}

	/** Each partial kind applied to the standard set, with the device registers it changes, then a gate of decimation factor 0. */
	private static void configurePartials(SettingsGeneratorStandard generator) throws Exception {
		ITransducerEmission emission = HostSettings.fake(ITransducerEmission.class, "getPulseTension", 50.0, "getPulseWidth", 80.0);
		ITransducerReception reception = HostSettings.fake(ITransducerReception.class, "getSamplingFrequency", 25.0, "getAverageMode", EAverageMode.AVERAGE_4);
		for (IPartialSettingsGeneratorData partial : List.of(HostSettings.fake(IPartialSettingsPRF.class, "getSalvoIdx", 0, "getPRF", 0.002),
				HostSettings.fake(IPartialSettingsGain.class, "getSalvoIdx", 1, "getAnalogicGainOnElementaryChannel", 30.0, "getBeamBalancingGain", new double[4]),
				HostSettings.fake(IPartialSettingsUT.class, "getSalvoIdx", 0, "getPRF", 0.002, "getTransducerEmission", emission, "getTransducerReception",
						reception, "getFIR", HostSettings.fake(IFIR.class, "getFIRMode", EFIRMode.FIR_LOWPASS, "getMaxFrequency", 4.0)),
				HostSettings.fake(IPartialSettingsTransducerEmission.class, "getSalvoIdx", 1, "getTransducerEmission", emission),
				HostSettings.fake(IPartialSettingsGates.class, "getSalvoIdx", 0, "getGates", HostSettings.gates().subList(1, 2)),
				HostSettings.fake(IPartialSettingsDataStreamEnabled.class, "getSalvoIdx", 1, "isFMCEnabled", true),
				HostSettings.fake(IPartialSettingsSampling.class, "getSalvoIdx", 0, "getSamplingDelayOffset", 1.0),
				HostSettings.fake(IPartialSettingsAcquisitionTrigger.class, "getCoder", HostSettings.coders().getCoder(), "getTrigger",
						HostSettings.fake(ITrigger.class, "getType", ETriggerType.CODER_INPUT_2, "getCoderStep", 4)))) {
			List<String> registers = registers(generator);
			generator.configurePartial(partial);
			List<String> changed = registers(generator);
			changed.removeAll(registers);
			System.out.println("  partial " + partial.getClass().getInterfaces()[0].getSimpleName() + ": gates" + gates(generator) + ", device " + changed);
		}
		try {
			generator.configurePartial(HostSettings.fake(IPartialSettingsGates.class, "getSalvoIdx", 0, "getGates", List.of(HostSettings.fake(IGate.class,
					"getId", 1, "getLength", (IntFunction<Double>) t -> 5.0, "getThresholdType", EThresholdType.POSITIVE, "getPeakDetectionMode",
					EPeakDetectionMode.PEAK_MAX, "getDecimationFactors", Set.of(0), "isPeakEnabled", true))));
		} catch (HALSettingsGeneratorDataInvalidException e) {
			System.out.println("  gate of decimation factor 0: " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	/** The generator's gates: each id, and FMC where the elementary A-scans are saved. */
	private static String gates(ISettingsGeneratorPanther generator) {
		StringBuilder text = new StringBuilder();
		for (GateImplEx gate : generator.getGates()) {
			text.append(' ').append(gate.getIdCapture()).append(gate.getSaveElem() ? " FMC" : "");
		}
		return text.toString();
	}

	/** The device registers as the generator exports them, "Name[indices] = value" a line. */
	private static List<String> registers(SettingsGeneratorStandard generator) throws Exception {
		File file = File.createTempFile("registers", ".txt");
		generator.exportSettings(file);
		List<String> lines = Files.readAllLines(file.toPath());
		file.delete();
		return lines;
	}

	/**
	 * acquire MODE FRAMES [STANDARD|CODERS|ATFM [AUTOSTOP]]: the frames locked in that mode, of the standard set, of the
	 * set with no ranges or of the ATFM set (ATFM firmware); a recording stops itself once AUTOSTOP frames are locked;
	 * then pause, resume and stop.
	 */
	private static void acquire(EAcquisitionMode mode, int frames, String set, int autoStop) throws Exception {
		IPlatform platform = createPlatform(EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO);
		if (set.equals("ATFM")) {
			platform.selectFirmware(EnumFirmwareCategory.ATFM);
			platform.openFirmware();
		}
		platform.getSettingsGenerator().configure(set.equals("ATFM") ? HostSettings.atfm() : set.equals("CODERS") ? HostSettings.coders() : HostSettings.standard());
		IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
		int[] count = { 0 };
		if (autoStop > 0) {
			engine.configureAutoStopCondition(() -> count[0] >= autoStop);
		}
		engine.start(mode);
		if (mode == EAcquisitionMode.RECORDING_PAUSED) {
			engine.resume();
			System.out.println("resumed from " + mode + " as " + engine.getCurrentMode());
		}
		boolean lossless = mode != EAcquisitionMode.VISUALIZATION;
		for (; count[0] < frames && engine.isStarted(); Thread.sleep(10)) {
			if ((lossless ? engine.lockLosslessFrame() : engine.lockVisualizationData()) != null) {
				if (engine.isRecordStoppedAutomatically()) {
					// The frame that stops the recording comes back released, and the stop runs on its own thread.
					while (engine.isStarted()) {
						Thread.sleep(10);
					}
					System.out.println("recording stopped automatically after " + count[0] + " frame(s)");
					break;
				}
				IFrameInfo info = lossless ? engine.getLosslessLockedFrameInfo() : engine.getVisualizationLockedFrameInfo();
				printFrame("frame " + (lossless ? engine.getLosslessLockedFrameId() : engine.getVisualizationLockedFrameId()), info,
						lossless ? engine.getLosslessLockedFrameExtractor() : engine.getVisualizationLockedFrameExtractor(), 0,
						(address, size) -> ((PantherFrameInfo) info).getBufferView(address, size));
				if (lossless) {
					engine.unlockLosslessFrame();
				} else {
					engine.unlockVisualizationData();
				}
				count[0]++;
			}
		}
		if (engine.isStarted()) {
			engine.pause();
			System.out.println("paused " + engine.isPaused() + ", " + engine.getLosslessFrameAvailableCount() + " frame(s) available");
			engine.resume();
			System.out.println("resumed in " + engine.getCurrentMode() + ", paused " + engine.isPaused());
		}
		engine.stop();
		System.out.println("stopped: started " + engine.isStarted() + ", recording stopped automatically " + engine.isRecordStoppedAutomatically());
		platform.dispose();
	}

	/** coders: coder values through the host's coder numbers as each call changes them. */
	private static void coders() {
		IPlatform platform = createPlatform(EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO);
		IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
		engine.resetAllCoders();
		engine.setCoderValue(0, 100);
		engine.incrementCoderValue(1, 5);
		engine.decrementCoderValue(2, 3);
		System.out.println("coder 0 set to 100, coder 1 + 5, coder 2 - 3: " + coderValues(engine));
		System.out.println("reset of device input 1 (coder 0) " + engine.resetCoder(1) + ": " + coderValues(engine));
		engine.setCoderValues(new int[] { 0, 10, 20, 30, 40 });
		System.out.println("all set, the values as offsets, the counters from 0: " + coderValues(engine));
		platform.dispose();
	}

	private static String coderValues(IPlatformAcquisitionEngine engine) {
		return engine.getCoderValue(0) + " " + engine.getCoderValue(1) + " " + engine.getCoderValue(2) + " " + engine.getCoderValue(3);
	}

	/** record DIR: a recording of four frames of the standard set, FMC on for its TFM salvo, the first and third kept, saved into DIR. */
	private static void record(String dir) throws InterruptedException {
		IPlatform platform = createPlatform(EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO);
		platform.getSettingsGenerator().configure(HostSettings.standard());
		platform.getSettingsGenerator().configurePartial(HostSettings.fake(IPartialSettingsDataStreamEnabled.class, "getSalvoIdx", 1, "isFMCEnabled", true));
		IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
		engine.start(EAcquisitionMode.RECORDING);
		for (int count = 0; count < 4; Thread.sleep(10)) {
			if (engine.lockLosslessFrame() != null) {
				int id = engine.getLosslessLockedFrameId();
				if (id % 2 == 0) {
					engine.markLosslessLockedFrameIdToRecording();
				}
				System.out.println("frame " + id + (id % 2 == 0 ? " kept" : " left out"));
				engine.unlockLosslessFrame();
				count++;
			}
		}
		engine.stop();
		System.out.println("acquisition file exists " + engine.acquisitionFileExists());
		engine.saveAcquisitionFile(new File(dir));
		System.out.println("saved in " + dir + ": " + String.join(" ", new File(dir).list()));
		engine.deleteAcquisitionFile();
		platform.dispose();
	}

	/** viewer SECONDS: a recording whose frames ClientDataCaptureTest draws in the "IFrame access" window for that long. */
	private static void viewer(int seconds) throws InterruptedException {
		PlatformPanther platform = (PlatformPanther) createPlatform(EnumPlatform.PANTHER_EMU, EnumMuxUS.MUX_AUTO);
		configureViewerSet(platform);
		ClientDataCaptureTest client = new ClientDataCaptureTest();
		client.init(platform);
		platform.getAcquisitionEngine().start(EAcquisitionMode.RECORDING);
		client.start();
		Thread.sleep(seconds * 1000L);
		client.stop();
		// Lets the client's thread finish its frame before the acquisition stops.
		Thread.sleep(100);
		platform.getAcquisitionEngine().stop();
		client.frameCapture.dispose();
		platform.dispose();
		System.out.println("viewer stopped");
	}

	/** The standard set, its peak gate numbered 0: the host's first gate, whose peak the "IFrame access" window reads. */
	public static void configureViewerSet(IPlatform platform) {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		IGate peak = HostSettings.gates().get(1);
		IGate first = (IGate) Proxy.newProxyInstance(IGate.class.getClassLoader(), new Class<?>[] { IGate.class },
				(proxy, method, arguments) -> method.getName().equals("getId") ? 0 : method.invoke(peak, arguments));
		platform.getSettingsGenerator().configurePartial(HostSettings.fake(IPartialSettingsGates.class, "getSalvoIdx", 0,
				"getGates", List.of(HostSettings.gates().get(0), first)));
	}

	/**
	 * viewer-direct STANDARD|TFM SECONDS: a recording of the standard set, or of its TFM salvo alone, each locked frame's fifo
	 * descriptor handed to the "Acquire Direct Access" window's display for that long.
	 */
	private static void viewerDirect(boolean tfm, int seconds) throws InterruptedException {
		IPlatform platform = createPlatform(EnumPlatform.PANTHER_EMU, EnumMuxUS.MUX_AUTO);
		platform.getSettingsGenerator().configure(tfm ? tfmSet() : HostSettings.standard());
		AssynchronousDisplayStartStop display = FrameAscan.getInstance().getDisplay();
		IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
		engine.start(EAcquisitionMode.RECORDING);
		int count = 0;
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (engine.lockLosslessFrame() != null) {
				display.dataChanged(((PantherFrameInfo) engine.getLosslessLockedFrameInfo()).outDesc);
				engine.unlockLosslessFrame();
				count++;
			}
		}
		engine.stop();
		FrameAscan.getInstance().dispose();
		platform.dispose();
		System.out.println(count + " frames drawn");
	}

	/** The standard set's TFM salvo alone. */
	public static IFullSettingsDataGeneric tfmSet() {
		IFullSettingsDataGeneric standard = HostSettings.standard();
		return HostSettings.fake(IFullSettingsDataGeneric.class, "getSalvoes", List.of(standard.getSalvoes().get(1)),
				"getTransducerCalibrations", List.of(), "getCoder", standard.getCoder(), "getTrigger", standard.getTrigger());
	}
}

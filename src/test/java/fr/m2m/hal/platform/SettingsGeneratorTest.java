/*
 * Each test builds a Panther emulator platform with a 64x64 multiplexer in a temporary folder and
 * disposes of it afterwards. The test then feeds the platform's settings generator a full or
 * partial host settings set, built by HostSettings.fake from pairs of method name and returned
 * value. It reads the result back in two places: the emulated PantherDevice (its ranges, shot
 * numbering, digitization frequency and delay, TFM and ATFM modes) and the generator itself (gate
 * arrays, current settings, and the acquisition info that holds one rafale entry per programmed
 * salvo).
 */
package fr.m2m.hal.platform;

import static host.HostSettings.fake;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo.ETypeReglage;
import fr.m2m.hal.CaptureHALPlatformDesktopBuilder;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISettingsGeneratorPanther;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.access.acquimodel.RafaleAcquiInfo;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.base.EPeakDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;
import fr.multi2000.deviceextend.PantherDevice;

import host.HostSettings;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The host's settings programmed into the emulated device by the settings generators, through the
 * platform as the builder creates it.
 */
public class SettingsGeneratorTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards; its root is the
	 * working folder given to the platform builder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private IPlatform platform;
	/**
	 * This is the emulated device behind the platform, reached by casting to PlatformPanther, so
	 * these tests depend on the builder returning that class for PANTHER_EMU.
	 */
	private PantherDevice device;

	@Before
	public void create() {
		// A fresh platform per test means no generator or device state carries over from one test
		// to the next.
		platform = new CaptureHALPlatformDesktopBuilder().createPlatform(new File("target/hal").getAbsoluteFile(), null, folder.getRoot(),
				EnumPlatform.PANTHER_EMU, EnumMuxUS.MUX_64x64, Optional.empty());
		device = ((PlatformPanther) platform).getDevice();
	}

	@After
	public void dispose() {
		// JUnit runs this even when a test fails, so the platform is always disposed of.
		platform.dispose();
	}

	@Test
	public void standardSetProgramsOneRangePerSalvoWithItsGates() {
		ISettingsGeneratorPanther generator = platform.getSettingsGenerator();
		generator.configure(HostSettings.standard());

		// Shots are numbered across the ranges.
		assertEquals(2, device.getNbPlage());
		// The PA salvo's 2 shots take numbers 0 and 1, and the TFM salvo's 4 shots continue at 2
		// to 5 instead of restarting at 0.
		assertArrayEquals(new int[] { 0, 1 }, device.getNumTirPlage(0));
		assertArrayEquals(new int[] { 2, 3, 4, 5 }, device.getNumTirPlage(1));
		assertEquals(50e6, device.getFrequenceNumerisaton(0), 0);
		assertEquals(5, device.getRetardNumerisation(0), 0);
		// Both mode flags are read with -1 here, whereas the second configuration reads the TFM
		// flag for range index 1.
		assertTrue(device.isModeTFMActive(-1));
		assertFalse(device.isModeATFMActive(-1));
		// The salvo's two gates, then the capture gate of the TFM salvo
		assertEquals(2, generator.getSalvoCount());
		assertEquals(3, generator.getGates().length);
		GateImplEx[] gates = generator.getGatesForSalvo(0);
		// Capture gate 32 comes first in salvo 0, ahead of gate 1.
		assertEquals(32, gates[0].getIdCapture());
		assertEquals(1000, gates[0].getWidthPoints()[1]);
		assertEquals(1, gates[1].getIdCapture());
		// 10 µs less the 5 µs sampling delay, at 50 MHz
		assertEquals(250, gates[1].getStartPoints()[0]);
		assertEquals(20, gates[1].getHeights()[0], 0);
		assertEquals(32, generator.getGatesForSalvo(1)[0].getIdCapture());
		List<RafaleAcquiInfo> rafales = generator.getAcquiInfo().getRafale();
		// The setting type is stored as the enum's ordinal, so it is compared against ordinal()
		// rather than against the constant.
		assertEquals(ETypeReglage.REGLAGE_PA.ordinal(), rafales.get(0).getTypeReglage());
		assertEquals(8, rafales.get(0).getNbVoiesReception());
		assertEquals(ETypeReglage.REGLAGE_TFM.ordinal(), rafales.get(1).getTypeReglage());
		assertEquals(17, rafales.get(1).getTfmWidth());

		// A salvo with no timeslot takes no range: the TFM salvo after it is range 1.
		IFullSettingsDataGeneric standard = HostSettings.standard();
		generator.configure(fake(IFullSettingsDataGeneric.class, "getSalvoes", List.of(standard.getSalvoes().get(0), fake(ISalvo.class),
				standard.getSalvoes().get(1)), "getTransducerCalibrations", List.of(), "getTrigger", standard.getTrigger()));
		// There are three salvoes but still only two ranges.
		assertEquals(2, device.getNbPlage());
		assertTrue(device.isModeTFMActive(1));
		// The acquisition info's second entry is the TFM salvo too, so the salvo without timeslots
		// gets no rafale either.
		assertEquals(ETypeReglage.REGLAGE_TFM.ordinal(), generator.getAcquiInfo().getRafale().get(1).getTypeReglage());
	}

	@Test
	public void receptionDelaysAndTimesOfFlightFollowTheSalvo() {
		// The reception delays are corrected against the latest channel's.
		ITimeslot timeslot = fake(ITimeslot.class, "getReceptionActiveChannels", Set.of(0, 1), "getReceptionDelay", (IntFunction<Double>) c -> 0.1 + 0.2 * c);
		// Channels 0 and 1 have delays 0.1 and 0.3, so the maximum over the single timeslot's
		// active channels is 0.3; the 1e-9 tolerance absorbs floating-point error in 0.1 + 0.2.
		assertEquals(0.3, SettingsGeneratorStandard.getDelayReceptionMax(fake(ISalvo.class, "getTimeslotCount", 1, "getTimeslot",
				(IntFunction<ITimeslot>) t -> timeslot)), 1e-9);

		// 64 pixels take 9 times of flight a side, one each 8 pixels: each pixel's is blended from
		// the 4 around it.
		ByteBuffer tof = ByteBuffer.allocate(9 * 9 * 8);
		// Corner number c holds column c % 9 plus 10 × row c / 9, a value linear in both axes. For
		// example, corner 20 (column 2, row 2) holds 22.
		for (int corner = 0; corner < 9 * 9; corner++) {
			tof.putDouble(corner % 9 + 10 * (corner / 9));
		}
		// Because the corner values are linear, blending four of them gives each pixel (x, y)
		// exactly x/8 + 10·y/8, with pixel index 64·y + x.
		double[] tofs = ((SettingsGeneratorStandard) platform.getSettingsGenerator()).interpoleTof(tof, 64, 64, 1);
		// The last pixel is (63, 63): 7.875 + 78.75 = 86.625.
		assertEquals(63 / 8.0 + 10 * 63 / 8.0, tofs[64 * 64 - 1], 1e-9);
		// Index 64·20 + 12 is column 12, row 20: 1.5 + 25 = 26.5.
		assertEquals(12 / 8.0 + 10 * 20 / 8.0, tofs[64 * 20 + 12], 1e-9);
	}

	@Test
	public void atfmSetProgramsOneRangeOfAllElements() {
		// The firmware is switched first; the generator is fetched only afterwards and then given
		// the ATFM set.
		platform.selectFirmware(EnumFirmwareCategory.ATFM);
		ISettingsGeneratorPanther generator = platform.getSettingsGenerator();
		generator.configure(HostSettings.atfm());

		assertEquals(1, device.getNbPlage());
		// All 8 shots of the ATFM set fall in the one range.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, device.getNumTirPlage(0));
		assertTrue(device.isModeATFMActive(-1));
		assertEquals(1, generator.getGates().length);
		RafaleAcquiInfo rafale = generator.getAcquiInfo().getRafale().get(0);
		assertEquals(ETypeReglage.REGLAGE_ATFM.ordinal(), rafale.getTypeReglage());
		// 8 mm at 0.5 mm in the material; the water from the probe, 12 mm above, to the surface
		assertEquals(16, rafale.getTfmWidth());
		assertEquals(16, rafale.getTfmHeight());
		assertEquals(16, rafale.getAtfmProfileWidth());
		assertEquals(24, rafale.getAtfmProfileHeight());

		// Two gates where configure made one: each gets its entry in the acquisition info.
		generator.configurePartial(fake(IPartialSettingsGates.class, "getSalvoIdx", 0, "getGates", HostSettings.gates()));
		assertEquals(2, generator.getGates().length);
		// The rafale's gate list grows with the gates, from one entry to two.
		assertEquals(2, generator.getAcquiInfo().getRafale().get(0).getPorte().size());
	}

	@Test
	public void acquisitionInformationSizesTheFramesOfEachSet() {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		IAcquisitionInformation standard = platform.getAcquisitionInformation(EnumFirmwareCategory.STANDARD, HostSettings.standard());
		// Each shot: the 1000 samples of gate 32, the peak of gate 1 and a 28-byte header; the TFM
		// salvo: its 17 x 17 image with both axes, and the headers of its 4 shots
		assertEquals(2 * (2 * 1000 + 4 + 28) + 17 * 8 * 2 + 17 * 17 * 4 + 4 * 28, standard.getFrameSize());
		assertEquals(2, standard.getSalvoCount());
		// The set reports 2 shots, while the TFM salvo on its own reports 4.
		assertEquals(2, standard.getShotCount());
		assertEquals(4, standard.getSalvoAcquisitonInformation(1).getShotCount());
		assertEquals(50e6, standard.getSalvoAcquisitonInformation(0).getDigitFrequency(), 0);
		// 1 ms a shot at 1 kHz, in µs
		assertEquals(6000, standard.getProcessTriggerDuration(), 1e-6);
		assertEquals(0, standard.getMechanicalSpeedMax(), 0);

		// The ATFM generator configures the device first when its ranges do not match.
		IAcquisitionInformation atfm = platform.getAcquisitionInformation(EnumFirmwareCategory.ATFM, HostSettings.atfm());
		// Asking for the ATFM information reprogrammed the device as a side effect: the standard
		// set's two ranges became one.
		assertEquals(1, device.getNbPlage());
		// By the formula: 16 × 16 image with its axes as 8-byte values (256 + 1024), profile axes
		// of 16 and 24 values (128 + 192), the 16 × 24 profile image (1536), and 8 shot headers
		// (224), for a total of 3360 bytes.
		assertEquals(16 * 8 * 2 + 16 * 16 * 4 + 16 * 8 + 24 * 8 + 16 * 24 * 4 + 8 * 28, atfm.getFrameSize());
		assertEquals(8, atfm.getShotCount());
	}

	@Test
	public void eachPartialSettingReachesTheDeviceOrTheCurrentSettings() {
		ISettingsGeneratorPanther generator = platform.getSettingsGenerator();
		generator.configure(HostSettings.standard());
		ITransducerEmission emission = fake(ITransducerEmission.class, "getPulseTension", 50.0);
		ITransducerReception reception = fake(ITransducerReception.class, "getSamplingFrequency", 25.0, "getAverageMode", EAverageMode.AVERAGE_4);
		ITrigger trigger = fake(ITrigger.class, "getType", ETriggerType.CODER_INPUT_2, "getCoderStep", 4);
		// The partial settings are applied in list order, one after another, against the standard
		// set configured just before.
		generator.configurePartial(Arrays.asList(
				fake(IPartialSettingsPRF.class, "getSalvoIdx", 1, "getPRF", 0.002),
				fake(IPartialSettingsGain.class, "getSalvoIdx", 1, "getAnalogicGainOnElementaryChannel", 30.0, "getBeamBalancingGain", new double[4]),
				fake(IPartialSettingsUT.class, "getSalvoIdx", 0, "getPRF", 0.002, "getTransducerEmission", emission,
						"getTransducerReception", reception, "getFIR", fake(IFIR.class, "getFIRMode", EFIRMode.FIR_LOWPASS, "getMaxFrequency", 5.0)),
				fake(IPartialSettingsTransducerEmission.class, "getSalvoIdx", 1, "getTransducerEmission", emission),
				fake(IPartialSettingsGates.class, "getSalvoIdx", 0, "getGates", HostSettings.gates().subList(1, 2)),
				fake(IPartialSettingsDataStreamEnabled.class, "getSalvoIdx", 1, "isFMCEnabled", true),
				fake(IPartialSettingsSampling.class, "getSalvoIdx", 0, "getSamplingDelayOffset", 1.0),
				fake(IPartialSettingsAcquisitionTrigger.class, "getTrigger", trigger)));

		// PRF, gain and emission partials land in the generator's current settings, and those
		// settings are read back here.
		List<ISalvoBase> salvoes = ((IFullSettingsDataGeneric) generator.getCurrentSettings()).getSalvoes();
		assertEquals(0.002, salvoes.get(0).getPRF(), 0);
		assertEquals(0.002, salvoes.get(1).getPRF(), 0);
		assertEquals(30, salvoes.get(1).getAnalogicGainOnElementaryChannel(), 0);
		assertEquals(50, salvoes.get(1).getTransducerEmission().getPulseTension(), 0);
		// The reception partial gave 25 as the sampling frequency, which the device holds as 25e6,
		// replacing the standard 50e6.
		assertEquals(25e6, device.getFrequenceNumerisaton(0), 0);
		// The standard 5 µs sampling delay plus the 1.0 offset from the sampling partial gives 6.
		assertEquals(6, device.getRetardNumerisation(0), 0);
		assertEquals(1, generator.getGatesForSalvo(0).length);
		// Salvo 0's gates were replaced by the one-element sublist of host gates, leaving only
		// gate 1.
		assertEquals(1, generator.getGatesForSalvo(0)[0].getIdCapture());
		// Enabling the FMC stream on salvo 1 sets the save-element flag on that salvo's first
		// gate.
		assertTrue(generator.getGatesForSalvo(1)[0].getSaveElem());
		// The trigger partial's object is kept as is, the same instance rather than a copy.
		assertSame(trigger, generator.getCurrentSettings().getTrigger());
	}

	@Test
	public void segGateTakesTheSecondSlot() {
		platform.getSettingsGenerator().configure(HostSettings.standard());
		// The gates are given in the order 1, 2, 31; the generator reorders them so that gate 31
		// takes the second slot.
		platform.getSettingsGenerator().configurePartial(fake(IPartialSettingsGates.class, "getSalvoIdx", 0,
				"getGates", Arrays.asList(gate(1, 1), gate(2, 1), gate(31, 1))));

		GateImplEx[] gates = platform.getSettingsGenerator().getGatesForSalvo(0);
		assertEquals(1, gates[0].getIdCapture());
		assertEquals(31, gates[1].getIdCapture());
		assertEquals(2, gates[2].getIdCapture());
		// The 3 gates of salvo 0 plus the TFM salvo's capture gate make 4.
		assertEquals(4, platform.getSettingsGenerator().getGates().length);
	}

	@Test
	public void invalidSettingsAreRefused() {
		ISettingsGeneratorPanther generator = platform.getSettingsGenerator();
		generator.configure(HostSettings.standard());
		try {
			// Decimation factor 0 is refused, and the exception message names the value.
			generator.configurePartial(fake(IPartialSettingsGates.class, "getSalvoIdx", 0, "getGates", Arrays.asList(gate(1, 0))));
			fail("decimation factor 0");
		} catch (HALSettingsGeneratorDataInvalidException e) {
			assertEquals("Invalid decimation factor (0)", e.getMessage());
		}
		try {
			// A partial setting that is none of the known partial types is refused as well.
			generator.configurePartial(fake(IPartialSettingsGeneratorData.class));
			fail("unknown partial settings");
		} catch (HALSettingsGeneratorDataInvalidException e) {
			// expected
		}
		// A signal type the device does not know aborts the configuration.
		IFullSettingsDataGeneric settings = HostSettings.standard();
		ISalvo salvo = (ISalvo) settings.getSalvoes().get(0);
		// The proxy forwards every call to the real standard salvo, except getSignalType, which
		// answers null.
		ISalvo unknown = (ISalvo) Proxy.newProxyInstance(ISalvo.class.getClassLoader(), new Class<?>[] { ISalvo.class },
				(proxy, method, args) -> method.getName().equals("getSignalType") ? null : method.invoke(salvo, args));
		try {
			generator.configure(fake(IFullSettingsDataGeneric.class, "getSalvoes", List.of(unknown), "getTransducerCalibrations", List.of()));
			fail("unknown signal type");
		} catch (RuntimeException e) {
			// expected
		}
	}

	/**
	 * Builds a gate with the given id and a single decimation factor. It starts at 10 and is 5
	 * long whatever timeslot index is passed, uses an absolute threshold with first-peak
	 * detection, and has peak output enabled.
	 */
	private static IGate gate(int id, int decimationFactor) {
		return fake(IGate.class, "getId", id, "getStart", (IntFunction<Double>) t -> 10.0, "getLength", (IntFunction<Double>) t -> 5.0,
				"getThresholdType", EThresholdType.ABSOLUTE, "getPeakDetectionMode", EPeakDetectionMode.FIRST_PEAK,
				"getDecimationFactors", Set.of(decimationFactor), "isPeakEnabled", true);
	}
}

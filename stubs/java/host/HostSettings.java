/*
 * Host stand-in: the settings tree that the host application hands to the settings generators.
 * The host's own settings classes are not here; one generic holder stands for each of them, and
 * the sets below are what the host stand-in configures: plain, plausible probe and sequence
 * figures (times in µs, frequencies in MHz, lengths in mm, speeds in m/s).
 */
package host;

import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ECoderTopDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.base.EPeakDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.ESignalType;
import fr.m2m.hal.settings.data.interfaces.base.EThresholdType;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class HostSettings {

	private HostSettings() {
	}

	/**
	 * A host settings object of that type: each method gives the value set under its name, or, for
	 * an IntFunction or a Function, its value for the method's argument; the others give 0, false or
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fake(Class<T> type, Object... namesAndValues) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			values.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Object value = values.get(method.getName());
			if (value instanceof IntFunction)
				return ((IntFunction<?>) value).apply((Integer) args[0]);
			if (value instanceof Function)
				return ((Function<Object, ?>) value).apply(args[0]);
			if (value == null && method.getReturnType().isPrimitive())
				return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
			return value;
		}));
	}

	/**
	 * The standard set: a salvo of two shots on 8 elements, HF, with two gates (the A-scan capture
	 * gate, id 32, over the whole window, and a peak gate, id 1), and a TFM salvo of 4 shots, one
	 * emitting element each, imaging 17 x 17 pixels; timer trigger at 100 Hz, three coders.
	 */
	public static IFullSettingsDataGeneric standard() {
		return fake(IFullSettingsDataGeneric.class, "getSalvoes", List.of(salvo(), salvoTFM()),
				"getTransducerCalibrations", List.of(), "getCoder", coder(), "getTrigger", trigger());
	}

	/**
	 * The set with no ranges, whose frames hold only the trigger's time and coders.
	 */
	public static IFullSettingsDataGeneric coders() {
		return fake(IFullSettingsDataGeneric.class, "getSalvoes", List.of(), "getTransducerCalibrations", List.of(), "getCoder", coder(),
				"getTrigger", trigger());
	}

	/**
	 * The ATFM set: 8 elements of pitch 0.6 under 12 mm of water, imaging 8 x 8 mm of steel from 6
	 * to 14 mm deep.
	 */
	public static IFullSettingsDataATFM atfm() {
		IATFMZone material = fake(IATFMZone.class, "getCenterX", 0.0, "getCenterZ", 10.0, "getSizeX", 8.0, "getSizeZ", 8.0,
				"getRawStepX", 0.5, "getRawStepZ", 0.5, "getInterpolationX", 1.0, "getInterpolationZ", 1.0, "getSpeed", 5900.0);
		IATFMZone water = fake(IATFMZone.class, "getCenterX", 0.0, "getCenterZ", -6.0, "getSizeX", 8.0, "getSizeZ", 12.0, "getRawStepX", 0.5,
				"getRawStepZ", 0.5, "getInterpolationX", 1.0, "getInterpolationZ", 1.0, "getWaterHeight", 12.0, "getSpeed", 1480.0);
		return fake(IFullSettingsDataATFM.class, "getPRF", 0.001, "getTransducerEmission", emission(),
				"getTransducerReception", reception(channels(8)), "getSamplingDepth", 40.0, "getAnalogicGainOnElementaryChannel", 20.0,
				"getMaterialZone", material, "getWaterZone", water, "getTransducerPitch", 0.6, "getProfilerPolynomeOrder", 2,
				"getProfilerPolynomRange", 1.0, "getProfilerAmplitudeThreshold", 20.0, "getCoder", coder(), "getTrigger", trigger());
	}

	/**
	 * The two gates of the standard salvo: the A-scan capture gate and the peak gate, 20 % positive
	 * threshold from 10 to 15 µs.
	 */
	public static List<IGate> gates() {
		IGate capture = fake(IGate.class, "getId", 32, "getStart", (IntFunction<Double>) t -> 5.0, "getLength", (IntFunction<Double>) t -> 20.0,
				"getEnd", (IntFunction<Double>) t -> 25.0, "getDecimationFactors", Set.of(1), "isSignalEnabled", (IntFunction<Boolean>) d -> true,
				"isPeakEnabled", true);
		IGate peak = fake(IGate.class, "getId", 1, "getStart", (IntFunction<Double>) t -> 10.0, "getLength", (IntFunction<Double>) t -> 5.0,
				"getEnd", (IntFunction<Double>) t -> 15.0, "getThreshold", 20.0, "getThresholdType", EThresholdType.POSITIVE,
				"getPeakDetectionMode", EPeakDetectionMode.PEAK_MAX, "getDecimationFactors", Set.of(1),
				"isSignalEnabled", (IntFunction<Boolean>) d -> false, "isPeakEnabled", true);
		return List.of(capture, peak);
	}

	private static ISalvo salvo() {
		Set<Integer> elements = channels(8);
		// Shot 0 steers one way, shot 1 the other: 20 ns between neighbouring elements.
		IntFunction<ITimeslot> timeslot = t -> fake(ITimeslot.class, "getEmissionActiveChannels", elements, "getReceptionActiveChannels", elements,
				"getEmissionDelay", (IntFunction<Double>) c -> 0.02 * (t == 0 ? c : 7 - c),
				"getReceptionDelay", (IntFunction<Double>) c -> 0.02 * (t == 0 ? c : 7 - c));
		return fake(ISalvo.class, "getTimeslotCount", 2, "getTimeslot", timeslot, "getPRF", 0.001, "getSamplingDelay", 5.0,
				"getSamplingDepth", 20.0, "getTransducerEmission", emission(), "getTransducerReception", reception(elements),
				"getAnalogicGainOnElementaryChannel", 20.0, "getFirstNumericGainOnSum", 6.0, "getBeamBalancingGains", new double[2],
				"getFIR", fake(IFIR.class, "getFIRMode", EFIRMode.FIR_BANDPASS, "getMinFrequency", 1.0, "getMaxFrequency", 10.0),
				"getGates", gates(), "getSignalType", ESignalType.HF);
	}

	private static ISalvoTFM salvoTFM() {
		Set<Integer> elements = channels(4);
		IntFunction<ITimeslotTFM> timeslot = t -> fake(ITimeslotTFM.class, "getEmissionActiveChannels", Set.of(t),
				"getReceptionActiveChannels", elements, "getEmissionTofGridIndex", t, "getReceptionTofGridIndex", (IntFunction<Integer>) c -> c);
		// Times of flight from each element (pitch 0.6 mm) to the corners of the 8-pixel blocks of a
		// 10 x 10 mm image 5 mm deep in steel: 4 grids of 3 x 3 corners.
		ByteBuffer tof = ByteBuffer.allocate(4 * 3 * 3 * 8);
		for (int element = 0; element < 4; element++)
			for (int z = 0; z < 3; z++)
				for (int x = 0; x < 3; x++)
					tof.putDouble(Math.hypot(-5 + 5 * x - 0.6 * (element - 1.5), 5 + 5 * z) / 5.9);
		return fake(ISalvoTFM.class, "getTimeslotCount", 4, "getTimeslot", timeslot, "getPRF", 0.001, "getSamplingDepth", 10.0,
				"getTransducerEmission", emission(), "getTransducerReception", reception(elements), "getAnalogicGainOnElementaryChannel", 20.0,
				"getBeamBalancingGains", new double[4], "getFIR", fake(IFIR.class, "getFIRMode", EFIRMode.FIR_OFF),
				"getPixelXCount", 17, "getPixelYCount", 17, "getTof", tof, "getTofXCount", 3, "getTofYCount", 3);
	}

	private static Set<Integer> channels(int count) {
		return IntStream.range(0, count).boxed().collect(Collectors.toCollection(TreeSet::new));
	}

	private static ITransducerEmission emission() {
		return fake(ITransducerEmission.class, "getPulseTension", 100.0, "getPulseWidth", 100.0, "getChannelMapping", (IntFunction<Integer>) c -> c);
	}

	private static ITransducerReception reception(Set<Integer> elements) {
		return fake(ITransducerReception.class, "getSamplingFrequency", 50.0, "getAverageMode", EAverageMode.AVERAGE_1,
				"getActiveChannels", elements, "getChannelMapping", (IntFunction<Integer>) c -> c);
	}

	private static ICoder coder() {
		ICoderInput input = fake(ICoderInput.class, "getTopDetectionMode", ECoderTopDetectionMode.CLOCK_AND_DIRECTION);
		return fake(ICoder.class, "getCoderInput", (Function<Object, ICoderInput>) i -> input);
	}

	private static ITrigger trigger() {
		return fake(ITrigger.class, "getType", ETriggerType.TIMER, "getTimerFrequency", 100.0, "getCoderStep", 1);
	}
}

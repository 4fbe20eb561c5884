/*
 * Presents an IFullSettingsDataGeneric in which each salvo is wrapped so that it answers from the
 * latest partial settings given for its index, and from the original salvo otherwise. The
 * constructor wraps every salvo once, in order, so the index in each partial setting selects the
 * wrapper at the same position in salvoes. Each setPartialSettings overload only stores its
 * argument in one or more fields of that wrapper. The getters then choose between the stored
 * partial setting and the original value on every read. The coder and trigger are kept at the top
 * level, seeded from the original and replaced together. The transducer calibrations always come
 * from the original settings.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.interfaces.base.ESignalType;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The current full settings: those given at construction, updated by each partial setting given
 * to setPartialSettings. For each value, the last partial setting that holds it wins over the
 * original settings, which are left unchanged. Each salvo keeps its kind (gated, TFM or other).
 */
public class FullSettingsDataGenericAgregator implements IFullSettingsDataGeneric {

	/**
	 * The original settings are read but never changed. They remain the fallback for every value
	 * no partial setting has reached.
	 */
	private final IFullSettingsDataGeneric settings;
	/**
	 * The list holds one wrapper per original salvo, in the same order, and all are built by the
	 * constructor. getSalvoes returns this list itself, so readers see later updates through it.
	 */
	private final List<ISalvoBase> salvoes = new ArrayList<ISalvoBase>();
	private ICoder coder;
	private ITrigger trigger;

	public FullSettingsDataGenericAgregator(IFullSettingsDataGeneric settings) {
		this.settings = settings;
		// These are seeded so that getCoder and getTrigger can return the fields directly.
		this.coder = settings.getCoder();
		this.trigger = settings.getTrigger();
		for (ISalvoBase salvo : settings.getSalvoes()) {
			// The TFM test comes first, so a salvo that is both an ISalvoTFM and an ISalvo is
			// wrapped as TFM and its gates are never overridden. A salvo that is neither gets the
			// plain wrapper, which answers only the ISalvoBase getters.
			if (salvo instanceof ISalvoTFM)
				salvoes.add(new SalvoTFMAgregator((ISalvoTFM) salvo));
			else if (salvo instanceof ISalvo)
				salvoes.add(new SalvoGatesAgregator((ISalvo) salvo));
			else
				salvoes.add(new SalvoAgregator(salvo));
		}
	}

	@Override
	public List<ISalvoBase> getSalvoes() {
		// The list is returned itself, not a copy, and its elements are the wrappers rather than
		// the original salvos.
		return salvoes;
	}

	@Override
	public List<ITransducerCalibration> getTransducerCalibrations() {
		// No partial setting reaches the calibrations, so they are read from the original settings
		// on each call.
		return settings.getTransducerCalibrations();
	}

	@Override
	public ICoder getCoder() {
		return coder;
	}

	@Override
	public ITrigger getTrigger() {
		return trigger;
	}

	public void setPartialSettings(IPartialSettingsAcquisitionTrigger partialSettings) {
		// The coder and trigger are replaced together, and this is the only update here that is
		// not tied to a salvo index.
		coder = partialSettings.getCoder();
		trigger = partialSettings.getTrigger();
	}

	public void setPartialSettings(IPartialSettingsGain partialSettings) {
		// The index picks the wrapper. An index outside 0 to salvoes.size() - 1 makes List.get
		// throw IndexOutOfBoundsException, and nothing is stored.
		salvo(partialSettings.getSalvoIdx()).gain = partialSettings;
	}

	public void setPartialSettings(IPartialSettingsGates partialSettings) {
		// The gates are stored on any kind of wrapper, but only a SalvoGatesAgregator reads them
		// back through getGates.
		salvo(partialSettings.getSalvoIdx()).gates = partialSettings;
	}

	public void setPartialSettings(IPartialSettingsPRF partialSettings) {
		salvo(partialSettings.getSalvoIdx()).prf = partialSettings;
	}

	public void setPartialSettings(IPartialSettingsSampling partialSettings) {
		salvo(partialSettings.getSalvoIdx()).sampling = partialSettings;
	}

	public void setPartialSettings(IPartialSettingsTransducerEmission partialSettings) {
		salvo(partialSettings.getSalvoIdx()).emission = partialSettings;
	}

	/**
	 * Updates the salvo's emission, PRF, reception and filter.
	 */
	public void setPartialSettings(IPartialSettingsUT partialSettings) {
		// Example: a UT partial setting for salvo 2 makes that salvo's emission, PRF, reception
		// and FIR come from it. A later PRF partial setting for salvo 2 replaces only the PRF.
		SalvoAgregator salvo = salvo(partialSettings.getSalvoIdx());
		salvo.emission = partialSettings;
		salvo.prf = partialSettings;
		salvo.ut = partialSettings;
	}

	public void setPartialSettings(IPartialSettingsDataStreamEnabled partialSettings) {
		// The stream flag is read back only by a SalvoTFMAgregator, through isFMCEnabled.
		salvo(partialSettings.getSalvoIdx()).stream = partialSettings;
	}

	private SalvoAgregator salvo(int salvoIdx) {
		// The cast holds because the constructor puts only SalvoAgregator instances and subclasses
		// into salvoes.
		return (SalvoAgregator) salvoes.get(salvoIdx);
	}

	/**
	 * A salvo, seen through the last partial settings that concern it.
	 */
	private static class SalvoAgregator implements ISalvoBase {

		/**
		 * The original salvo answers every getter whose partial-setting field is null.
		 */
		private final ISalvoBase salvo;
		/**
		 * Each field holds the last partial setting of its kind for this salvo, or null when none
		 * was given. The outer class writes these fields directly.
		 */
		private IPartialSettingsGain gain;
		private IPartialSettingsGates gates;
		private IPartialSettingsPRF prf;
		private IPartialSettingsSampling sampling;
		private IPartialSettingsTransducerEmission emission;
		private IPartialSettingsUT ut;
		private IPartialSettingsDataStreamEnabled stream;

		SalvoAgregator(ISalvoBase salvo) {
			this.salvo = salvo;
		}

		@Override
		public int getTimeslotCount() {
			return salvo.getTimeslotCount();
		}

		@Override
		public ITimeslotBase getTimeslot(int timeslotIndex) {
			// Timeslots are not overridden, so the original salvo's timeslot is returned.
			return salvo.getTimeslot(timeslotIndex);
		}

		@Override
		public double getPRF() {
			return prf != null ? prf.getPRF() : salvo.getPRF();
		}

		@Override
		public double getSamplingDelay() {
			// The sampling partial setting changes only the offset below, so the delay and depth
			// always come from the original salvo.
			return salvo.getSamplingDelay();
		}

		@Override
		public double getSamplingDelayOffset() {
			// Example: the original offset is 0.5. After a sampling partial setting with offset
			// 1.2, this returns 1.2.
			return sampling != null ? sampling.getSamplingDelayOffset() : salvo.getSamplingDelayOffset();
		}

		@Override
		public double getSamplingDepth() {
			return salvo.getSamplingDepth();
		}

		@Override
		public ITransducerEmission getTransducerEmission() {
			// An emission partial setting and a UT partial setting both write the emission field,
			// and the later of the two wins.
			return emission != null ? emission.getTransducerEmission() : salvo.getTransducerEmission();
		}

		@Override
		public ITransducerReception getTransducerReception() {
			return ut != null ? ut.getTransducerReception() : salvo.getTransducerReception();
		}

		@Override
		public double getAnalogicGainOnElementaryChannel() {
			// The gain object answers this getter and the next three, so one gain update changes
			// the analog gain, both numeric gains and the beam-balancing gains at once.
			return gain != null ? gain.getAnalogicGainOnElementaryChannel() : salvo.getAnalogicGainOnElementaryChannel();
		}

		@Override
		public double getFirstNumericGainOnSum() {
			return gain != null ? gain.getFirstNumericGainOnSum() : salvo.getFirstNumericGainOnSum();
		}

		@Override
		public double getSecondNumericGainOnSum() {
			return gain != null ? gain.getSecondNumericGainOnSum() : salvo.getSecondNumericGainOnSum();
		}

		@Override
		public double[] getBeamBalancingGains() {
			// The partial setting's getter is getBeamBalancingGain, singular, while the salvo's
			// getter is plural, and both give an array.
			return gain != null ? gain.getBeamBalancingGain() : salvo.getBeamBalancingGains();
		}

		@Override
		public IFIR getFIR() {
			// The FIR changes only with a UT partial setting. An emission or PRF partial setting
			// leaves the original filter.
			return ut != null ? ut.getFIR() : salvo.getFIR();
		}
	}

	/**
	 * Adds the gated-salvo view. The gates come from the last gates partial setting when there is
	 * one, and the signal type always comes from the original salvo.
	 */
	private static class SalvoGatesAgregator extends SalvoAgregator implements ISalvo {

		/**
		 * This is the same object as the base's salvo field, kept with its ISalvo type so that
		 * getGates and getSignalType can be called on it without a cast.
		 */
		private final ISalvo salvoGates;

		SalvoGatesAgregator(ISalvo salvo) {
			super(salvo);
			this.salvoGates = salvo;
		}

		@Override
		public List<IGate> getGates() {
			// The gates field of the base is readable here because both classes are nested in the
			// same outer class.
			return super.gates != null ? super.gates.getGates() : salvoGates.getGates();
		}

		@Override
		public ESignalType getSignalType() {
			return salvoGates.getSignalType();
		}
	}

	/**
	 * Adds the TFM-salvo view. Only the FMC flag follows a partial setting, and the pixel counts,
	 * times of flight, TCG curves and other TFM values always come from the original salvo.
	 */
	private static class SalvoTFMAgregator extends SalvoAgregator implements ISalvoTFM {

		/**
		 * This is the same object as the base's salvo field, kept with its ISalvoTFM type so that
		 * the TFM getters can be called without a cast.
		 */
		private final ISalvoTFM salvoTFM;

		SalvoTFMAgregator(ISalvoTFM salvo) {
			super(salvo);
			this.salvoTFM = salvo;
		}

		@Override
		public ITimeslotTFM getTimeslot(int timeslotIndex) {
			// The override narrows the return type to ITimeslotTFM, and it reads the same original
			// salvo as the base method.
			return salvoTFM.getTimeslot(timeslotIndex);
		}

		@Override
		public boolean isFMCEnabled() {
			// Example: the original salvo has FMC enabled. A data stream partial setting saying
			// disabled makes this return false until a later one changes it again.
			return super.stream != null ? super.stream.isFMCEnabled() : salvoTFM.isFMCEnabled();
		}

		@Override
		public int getPixelXCount() {
			return salvoTFM.getPixelXCount();
		}

		@Override
		public int getPixelYCount() {
			return salvoTFM.getPixelYCount();
		}

		@Override
		public boolean isBoostEnabled() {
			return salvoTFM.isBoostEnabled();
		}

		@Override
		public ETfmEnvelopeMode getEnvelopeMode() {
			return salvoTFM.getEnvelopeMode();
		}

		@Override
		public ByteBuffer getTof() {
			// The original salvo's buffer is returned directly. No partial setting replaces the
			// times of flight.
			return salvoTFM.getTof();
		}

		@Override
		public int getTofXCount() {
			return salvoTFM.getTofXCount();
		}

		@Override
		public int getTofYCount() {
			return salvoTFM.getTofYCount();
		}

		@Override
		public List<ITCGCurve> getTCGCurves() {
			// The TCG curves and their first column come from the original salvo, because no
			// partial setting reaches them.
			return salvoTFM.getTCGCurves();
		}

		@Override
		public int getTCGFirstColumn() {
			return salvoTFM.getTCGFirstColumn();
		}

		@Override
		public double getDt() {
			return salvoTFM.getDt();
		}
	}
}

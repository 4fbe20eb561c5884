/*
 * Presents an IFullSettingsDataATFM whose values come from the latest partial settings where they
 * exist, and from the wrapped settings otherwise. The coder and trigger are copied at construction
 * and replaced together. The gain, PRF, emission and reception each sit in their own field, null
 * until first set, and each getter falls back to the wrapped settings while its field is null. The
 * zones, sampling depth, transducer geometry and profiler settings always come from the wrapped
 * settings, because no partial setting here reaches them. Several setPartialSettings overloads
 * write the same field, so the PRF, for example, follows whichever of the PRF or UT partial
 * settings was given last.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

/**
 * The current ATFM settings: those given at construction, updated by each partial setting given
 * to setPartialSettings. For each value, the last partial setting that holds it wins over the
 * original settings, which are left unchanged.
 */
public class FullSettingsDataATFMAgregator implements IFullSettingsDataATFM {

	/**
	 * The wrapped settings are only read, never written, and they are the fallback for every field
	 * that is still null.
	 */
	private final IFullSettingsDataATFM settings;
	/**
	 * Unlike the fields below, the coder and trigger never depend on a null check, because the
	 * constructor seeds them.
	 */
	private ICoder coder;
	private ITrigger trigger;
	/**
	 * Each of these fields stays null until the matching setPartialSettings overload is called,
	 * and while it is null the wrapped settings answer.
	 */
	private IPartialSettingsGain gain;
	private IPartialSettingsPRF prf;
	private IPartialSettingsTransducerEmission emission;
	private IPartialSettingsUT ut;

	public FullSettingsDataATFMAgregator(IFullSettingsDataATFM settings) {
		this.settings = settings;
		// Seeding here lets getCoder and getTrigger return the fields directly.
		this.coder = settings.getCoder();
		this.trigger = settings.getTrigger();
	}

	public void setPartialSettings(IPartialSettingsAcquisitionTrigger partialSettings) {
		// Both values are replaced from the same partial setting, even when one of them is null in
		// it.
		coder = partialSettings.getCoder();
		trigger = partialSettings.getTrigger();
	}

	public void setPartialSettings(IPartialSettingsGain partialSettings) {
		// One object answers all three gain getters below, so a gain update replaces the analog
		// gain and both numeric gains together.
		gain = partialSettings;
	}

	public void setPartialSettings(IPartialSettingsPRF partialSettings) {
		prf = partialSettings;
	}

	public void setPartialSettings(IPartialSettingsTransducerEmission partialSettings) {
		emission = partialSettings;
	}

	/**
	 * Updates the emission, the PRF and the reception.
	 */
	public void setPartialSettings(IPartialSettingsUT partialSettings) {
		// One object fills three fields, since the assignments show that IPartialSettingsUT is
		// also an emission and a PRF partial setting. A later IPartialSettingsPRF replaces only
		// the PRF and keeps the UT reception.
		emission = partialSettings;
		prf = partialSettings;
		ut = partialSettings;
	}

	/**
	 * Gates, sampling delay and FMC: the ATFM settings hold none, nothing changes.
	 */
	public void setPartialSettings(IPartialSettingsGeneratorData partialSettings) {
	}

	@Override
	public ICoder getCoder() {
		return coder;
	}

	@Override
	public ITrigger getTrigger() {
		return trigger;
	}

	@Override
	public double getPRF() {
		// Example: the original settings give a PRF of 1000. After setPartialSettings with a PRF
		// partial setting of 2000, this returns 2000, and after a later UT partial setting it
		// returns the UT's PRF.
		return prf != null ? prf.getPRF() : settings.getPRF();
	}

	@Override
	public ITransducerEmission getTransducerEmission() {
		return emission != null ? emission.getTransducerEmission() : settings.getTransducerEmission();
	}

	@Override
	public ITransducerReception getTransducerReception() {
		// Only a UT partial setting changes the reception. An emission partial setting leaves it
		// to the original settings.
		return ut != null ? ut.getTransducerReception() : settings.getTransducerReception();
	}

	@Override
	public double getAnalogicGainOnElementaryChannel() {
		return gain != null ? gain.getAnalogicGainOnElementaryChannel() : settings.getAnalogicGainOnElementaryChannel();
	}

	@Override
	public double getFirstNumericGainOnSum() {
		return gain != null ? gain.getFirstNumericGainOnSum() : settings.getFirstNumericGainOnSum();
	}

	@Override
	public double getSecondNumericGainOnSum() {
		return gain != null ? gain.getSecondNumericGainOnSum() : settings.getSecondNumericGainOnSum();
	}

	@Override
	public double getSamplingDepth() {
		// No overload stores a sampling partial setting, so the depth always comes from the
		// original settings.
		return settings.getSamplingDepth();
	}

	@Override
	public IATFMZone getMaterialZone() {
		// The zones, the pitch, the tilt, the profile gain and the profiler settings are not
		// reached by any partial setting kept here.
		return settings.getMaterialZone();
	}

	@Override
	public IATFMZone getWaterZone() {
		return settings.getWaterZone();
	}

	@Override
	public double getTransducerPitch() {
		return settings.getTransducerPitch();
	}

	@Override
	public double getTransducerTilt() {
		return settings.getTransducerTilt();
	}

	@Override
	public double getNumericGainOnSumOfProfil() {
		return settings.getNumericGainOnSumOfProfil();
	}

	@Override
	public int getProfilerPolynomeOrder() {
		return settings.getProfilerPolynomeOrder();
	}

	@Override
	public double getProfilerPolynomRange() {
		return settings.getProfilerPolynomRange();
	}

	@Override
	public double getProfilerAmplitudeThreshold() {
		return settings.getProfilerAmplitudeThreshold();
	}
}

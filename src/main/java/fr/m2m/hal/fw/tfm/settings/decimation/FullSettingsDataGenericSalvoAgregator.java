/*
 * Wraps a settings object and delegates everything but the salvo list to it. The list is copied at
 * construction, so later changes to the caller's list do not show through. getSalvoes returns that
 * internal copy itself, so changes made through it do show.
 */
package fr.m2m.hal.fw.tfm.settings.decimation;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;

/**
 * The given settings with their salvo list replaced by another, in its order.
 */
public class FullSettingsDataGenericSalvoAgregator implements IFullSettingsDataGeneric {

	private final IFullSettingsDataGeneric settings;
	private final List<ISalvoBase> salvoes;

	public FullSettingsDataGenericSalvoAgregator(IFullSettingsDataGeneric settings, List<ISalvoBase> salvoes) {
		this.settings = settings;
		// The copy detaches the list from the caller's; a null list throws NullPointerException
		// here.
		this.salvoes = new ArrayList<ISalvoBase>(salvoes);
	}

	@Override
	public List<ISalvoBase> getSalvoes() {
		// Returns the internal list itself, not a further copy.
		return salvoes;
	}

	@Override
	public List<ITransducerCalibration> getTransducerCalibrations() {
		// This getter and the two below forward to the wrapped settings at each call, so changes
		// there do show through.
		return settings.getTransducerCalibrations();
	}

	@Override
	public ICoder getCoder() {
		return settings.getCoder();
	}

	@Override
	public ITrigger getTrigger() {
		return settings.getTrigger();
	}
}

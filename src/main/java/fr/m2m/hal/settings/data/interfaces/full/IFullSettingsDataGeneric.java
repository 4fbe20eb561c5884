package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;

import java.util.List;

/**
 * Réglages multi-éléments et TFM : une liste de salves.
 */
public interface IFullSettingsDataGeneric extends IFullSettingsData {

	List<ISalvoBase> getSalvoes();

	List<ITransducerCalibration> getTransducerCalibrations();
}

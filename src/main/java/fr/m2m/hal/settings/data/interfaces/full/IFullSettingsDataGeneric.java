/*
 * Salvoes are typed ISalvoBase, so each entry may be a gated ISalvo or an ISalvoTFM. Calibrations
 * come as a separate list.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;

import java.util.List;

/**
 * Multi-element and TFM settings: a list of salvos.
 */
public interface IFullSettingsDataGeneric extends IFullSettingsData {

	List<ISalvoBase> getSalvoes();

	List<ITransducerCalibration> getTransducerCalibrations();
}

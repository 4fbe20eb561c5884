/*
 * configure programs the device with full settings, which getCurrentSettings then returns;
 * configurePartial updates parts of them, one at a time or as a list. The configured gates are
 * read back as a flat array, per salvo, or by salvo and capture id. getAcquiInfo gives the
 * matching acquisition description.
 */
package fr.m2m.hal;

import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.m2m.hal.platform.access.acquimodel.AcquiInfo;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.util.List;

/**
 * Générateur de paramètres Panther : programme l'appareil à partir des réglages de l'hôte et
 * donne les portes configurées.
 */
public interface ISettingsGeneratorPanther {

	void configure(IFullSettingsData settings);

	void configurePartial(IPartialSettingsGeneratorData partialSettings);

	void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsList);

	/**
	 * Computes the figures for the settings passed here rather than for the configured ones.
	 */
	IAcquisitionInformation getAcquisitionInformation(IFullSettingsData settings);

	/**
	 * @return les réglages de la dernière configuration
	 */
	IFullSettingsData getCurrentSettings();

	AcquiInfo getAcquiInfo();

	/**
	 * @return toutes les portes, par salve puis par rang dans la salve
	 */
	GateImplEx[] getGates();

	/**
	 * Gates of one salvo; getGates() lists these salvo after salvo.
	 */
	GateImplEx[] getGatesForSalvo(int salvoIndex);

	/**
	 * @return la première porte de la salve dont l'id de capture est donné, ou null
	 */
	GateImplEx getGate(int salvoIndex, int gateId);

	int getSalvoCount();
}

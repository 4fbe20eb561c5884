/*
 * Changes only the PRF of the salvo picked by getSalvoIdx.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * New PRF of a salvo.
 */
public interface IPartialSettingsPRF extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	double getPRF();
}

package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * Nouvelle fréquence de tir d'une salve.
 */
public interface IPartialSettingsPRF extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	double getPRF();
}

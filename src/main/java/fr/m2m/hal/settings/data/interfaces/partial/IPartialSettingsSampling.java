package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * Nouveau décalage du retard de numérisation d'une salve.
 */
public interface IPartialSettingsSampling extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	double getSamplingDelayOffset();
}

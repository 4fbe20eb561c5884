package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * Sauvegarde ou non de la FMC d'une salve TFM.
 */
public interface IPartialSettingsDataStreamEnabled extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	boolean isFMCEnabled();
}

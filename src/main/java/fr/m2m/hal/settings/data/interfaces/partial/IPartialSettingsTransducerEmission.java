package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;

/**
 * Nouvelle émission d'une salve.
 */
public interface IPartialSettingsTransducerEmission extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	ITransducerEmission getTransducerEmission();
}

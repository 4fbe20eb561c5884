/*
 * The salvo is chosen by getSalvoIdx. IPartialSettingsUT extends this interface, so every UT
 * update also carries an emission.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;

/**
 * New emission of a salvo.
 */
public interface IPartialSettingsTransducerEmission extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	ITransducerEmission getTransducerEmission();
}

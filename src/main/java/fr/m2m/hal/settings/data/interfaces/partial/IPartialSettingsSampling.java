/*
 * Changes only the offset; the salvo's sampling delay itself is not part of this update.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * New sampling delay offset of a salvo.
 */
public interface IPartialSettingsSampling extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	double getSamplingDelayOffset();
}

package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * A part of the settings, applied without configuring everything again.
 */
public interface IPartialSettingsGeneratorData {
}

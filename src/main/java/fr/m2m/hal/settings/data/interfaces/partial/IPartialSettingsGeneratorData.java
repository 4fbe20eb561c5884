package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * Une partie des réglages, à appliquer sans refaire toute la configuration.
 */
public interface IPartialSettingsGeneratorData {
}

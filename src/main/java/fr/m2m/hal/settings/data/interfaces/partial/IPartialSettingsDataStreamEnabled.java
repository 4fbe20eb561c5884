/*
 * The index picks the salvo whose FMC saving flag takes isFMCEnabled's value.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * Whether the FMC of a TFM salvo is saved.
 */
public interface IPartialSettingsDataStreamEnabled extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	boolean isFMCEnabled();
}

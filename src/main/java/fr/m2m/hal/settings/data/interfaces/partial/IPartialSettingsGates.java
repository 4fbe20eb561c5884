/*
 * Replaces the gate list of the salvo at getSalvoIdx, the list that ISalvo.getGates returns.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.IGate;

import java.util.List;

/**
 * New gates of a salvo.
 */
public interface IPartialSettingsGates extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	List<IGate> getGates();
}

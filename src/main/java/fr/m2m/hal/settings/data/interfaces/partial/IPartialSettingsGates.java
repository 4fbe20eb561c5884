package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.IGate;

import java.util.List;

/**
 * Nouvelles portes d'une salve.
 */
public interface IPartialSettingsGates extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	List<IGate> getGates();
}

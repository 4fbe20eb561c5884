package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * Nouveaux codeurs et déclenchement.
 */
public interface IPartialSettingsAcquisitionTrigger extends IPartialSettingsGeneratorData {

	ICoder getCoder();

	ITrigger getTrigger();
}

/*
 * Carries the same coder and trigger pair as IFullSettingsData and replaces both together.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * New coders and trigger.
 */
public interface IPartialSettingsAcquisitionTrigger extends IPartialSettingsGeneratorData {

	ICoder getCoder();

	ITrigger getTrigger();
}

/*
 * Root of the ATFM and generic settings. Both add their own acquisition parameters to these coders
 * and this trigger.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * Full settings given by the host application.
 */
public interface IFullSettingsData {

	/**
	 * @return the coders, null without coders
	 */
	ICoder getCoder();

	ITrigger getTrigger();
}

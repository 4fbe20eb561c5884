/*
 * Returned by the full settings, and by IPartialSettingsAcquisitionTrigger together with the
 * coders.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Acquisition trigger: coder step in tops or timer frequency in Hz.
 */
public interface ITrigger {

	ETriggerType getType();

	int getCoderStep();

	double getTimerFrequency();
}

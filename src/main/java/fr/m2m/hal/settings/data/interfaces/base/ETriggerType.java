/*
 * Returned by ITrigger.getType, next to its coder step and timer frequency.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Source of the acquisition trigger.
 */
public enum ETriggerType {
	CODER_INPUT_1, CODER_INPUT_2, CODER_INPUT_3, TIMER, CONTINUE
}

/*
 * Names the three inputs for which ICoder returns a setting.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The device's coder inputs.
 */
public enum ECoderInput {
	INPUT_1, INPUT_2, INPUT_3
}

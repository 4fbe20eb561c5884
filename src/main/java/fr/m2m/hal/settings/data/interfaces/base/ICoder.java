/*
 * Maps each ECoderInput to that input's setting.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Coders plugged into the device's inputs.
 */
public interface ICoder {

	ICoderInput getCoderInput(ECoderInput input);
}

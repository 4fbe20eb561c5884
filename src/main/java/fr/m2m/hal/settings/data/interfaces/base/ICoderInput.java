/*
 * Pairs one input's top detection mode with its inversion flag.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Setting of a coder input.
 */
public interface ICoderInput {

	ECoderTopDetectionMode getTopDetectionMode();

	/**
	 * @return true if the coder is inverted
	 */
	boolean isInverted();
}

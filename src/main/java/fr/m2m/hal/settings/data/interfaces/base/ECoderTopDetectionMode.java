/*
 * The only top detection mode an ICoderInput can return.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * How a coder input detects its tops.
 */
public enum ECoderTopDetectionMode {
	CLOCK_AND_DIRECTION
}

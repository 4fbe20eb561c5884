/*
 * Gives the size in pixels, along X and along Z, that the area computations of IFwTFMTools return.
 */
package fr.m2m.hal.fw.tools.tfm;

/**
 * Size in pixels of a TFM image area.
 */
public interface ITFMAreaProperties {

	int getPixelX();

	int getPixelZ();
}

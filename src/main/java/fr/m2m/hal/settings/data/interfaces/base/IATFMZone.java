/*
 * IFullSettingsDataATFM returns one zone for the water and one for the material, both in this
 * single frame.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Zone of an ATFM image (water or material), in mm, z downwards from the material's surface;
 * speed in m/s.
 */
public interface IATFMZone {

	double getCenterX();

	/**
	 * Negative values lie above the surface, because z grows downwards.
	 */
	double getCenterZ();

	double getSizeX();

	double getSizeZ();

	double getRawStepX();

	double getRawStepZ();

	double getInterpolationX();

	double getInterpolationZ();

	double getWaterHeight();

	double getSpeed();

	boolean isEnvelopEnabled();
}

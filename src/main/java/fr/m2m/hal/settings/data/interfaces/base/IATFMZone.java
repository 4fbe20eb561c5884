package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Zone d'une image ATFM (eau ou matériau), en mm, z vers le bas depuis la surface du matériau ;
 * vitesse en m/s.
 */
public interface IATFMZone {

	double getCenterX();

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

package fr.m2m.hal.platform.fw.generic.tfm;

import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;

/**
 * properties of an area, positioned both in tof areas and in pixels
 */
public class TFMAreaProperties implements ITFMAreaProperties {

    // position in number of tof area
    private final int tofX, tofZ;

    //position in pixel
    private final int pixelX, pixelZ;

    /**
     * maximum of tof count allowed for a valid area
     */
    public final int countOfTofMax;

    /**
     * Values are stored unchecked; only isValid tests them.
     */
    public TFMAreaProperties(int tofX, int tofZ,
                             int pixelX, int pixelZ,
                             int countOfTofMax) {
        this.tofX = tofX;
        this.tofZ = tofZ;
        this.pixelX = pixelX;
        this.pixelZ = pixelZ;
        this.countOfTofMax = countOfTofMax;
    }

    public int getTofX() {
        return tofX;
    }

    public int getTofZ() {
        return tofZ;
    }

    @Override
    public int getPixelX() {
        return pixelX;
    }

    @Override
    public int getPixelZ() {
        return pixelZ;
    }

    /**
     * Each side needs at least 2 tof areas.
     */
    public boolean isValid() {
        // The area spans tofX by tofZ tof areas; 3 by 4 gives 12, valid only if countOfTofMax is
        // at least 12.
        final int tofCount = getTofX() * getTofZ();
        return tofX >= 2 && tofZ >= 2 && tofCount <= countOfTofMax;
    }
}

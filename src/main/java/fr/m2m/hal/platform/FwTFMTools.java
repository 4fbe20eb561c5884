/*
 * Turns an imaging area size and a sampling step into counts of TOF samples along X and Z, and
 * into the pixel grid those samples produce. When the static INTERPOLE flag is set, each gap
 * between two TOF samples is split into 8 pixel gaps; otherwise pixels and TOF samples match one
 * to one. The TOF count ceiling comes from fwTFMProperties, and the minimum pixel count comes from
 * its resolution factor list. computeTofXMax splits a TOF budget between the two axes according to
 * the area's aspect ratio. computeTFMAreaPropertiesInternal then derives both pixel counts and
 * packs the result.
 */
package fr.m2m.hal.platform;

import fr.cea.impact.core.utils.SecondDegreResolver;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.fw.tools.tfm.ITFMDigitalGains;
import fr.m2m.hal.platform.fw.generic.tfm.TFMAreaProperties;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.multi2000.deviceextend.PantherDevice;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Class to resolve api for trigger all tabase TFM action.
 */
public class FwTFMTools implements IFwTFMTools {
    /**
     * Fr: Sous échantillonnage des NUC / Eng: Sub sampling Non Uniformity
     * Correction
     */
    public static final int REFERENCE_TOF_COUNT = 1024;
    /**
     * Public, mutable and static, so changing it switches every instance and every mode-dependent
     * method at once.
     */
    public static boolean INTERPOLE = true;

    private final FwTFMProperties fwTFMProperties;
    private final PantherDevice pantherDevice;
    /**
     * Built on the first call to getPlatformTools and reused after that.
     */
    private PlatformTools tools;

    /**
     * Create trget object
     * 
     * @param fwTFMProperties Properties to set up trget
     * @param pantherDevice   Associate device isd
     */
    public FwTFMTools(FwTFMProperties fwTFMProperties, final PantherDevice pantherDevice) {
        this.pantherDevice = pantherDevice;
        this.fwTFMProperties = fwTFMProperties;
    }

    /**
     * Give tools object to manage Panther directly.
     * 
     * @return Panther tools object
     */
    @Override
    public IPlatformTools getPlatformTools() {
        if (tools == null) {
            tools = new PlatformTools(pantherDevice);
        }
        return tools;
    }

    /*******************************************************************************************************************
     * 
     * ************************************** FR: Etape de calcul du NUC *************************************
     *
     * ******************************************************************************************************************
     */

    @Override
    public ITFMAreaProperties computeTFMAreaProperties(double areaWidth, double areaHeight, double step) {
        if (INTERPOLE) {
            int tofCountMax = fwTFMProperties.getTFMTofCountMax();
            // Example: step 0.5 gives round(1024 * 0.5) = 512 TOF samples, then capped at the
            // firmware maximum. Integer division on the next lines keeps tofX * tofZ no larger
            // than tofCount.
            int tofCount = (int) Math.round(REFERENCE_TOF_COUNT * step);
            if (tofCount > tofCountMax) {
                tofCount = tofCountMax;
            }
            int tofX = computeTofXMax(areaWidth, areaHeight, tofCount);
            int tofZ = tofCount / tofX;
            return computeTFMAreaPropertiesInternal(tofX, tofZ, tofCountMax);
        } else {
            // In direct mode the area size is ignored. Both axes get round(1024 * step) + 1
            // samples, and the pixel counts equal the TOF counts.
            int tofX = ((int) Math.round(REFERENCE_TOF_COUNT * step)) + 1;
            int tofZ = ((int) Math.round(REFERENCE_TOF_COUNT * step)) + 1;
            int pixelCountMax = Integer.MAX_VALUE;
            return new TFMAreaProperties(tofX, tofZ, tofX, tofZ, pixelCountMax);
        }

    }

    @Override
    public ITFMAreaProperties computeTFMAreaOptimizedProperties(double areaWidth, double areaHeight, double step) {
        if (INTERPOLE) {
            int pixelCountMin = computeTFMPixelCountMin();
            // The height drives the X count and the width drives the Z count. Example: height 10
            // and step 0.125 give 80 pixels, (79 / 8) + 1 = 10.875, and ceil gives 11 TOF samples,
            // which yield 8 * 10 + 1 = 81 pixels, enough to cover 80.
            ITFMAreaProperties tofXZ = computeTFMAreaPropertiesInternal((int) Math.ceil((areaHeight / step - 1.0) / 8.0 + 1.0), (int) Math.ceil((areaWidth / step - 1.0) / 8.0 + 1.0), fwTFMProperties.getTFMTofCountMax());
            if (tofXZ.getPixelX() * tofXZ.getPixelZ() < pixelCountMin) {
                final double tofX = computeTofXMax(areaWidth, areaHeight, pixelCountMin);
                // Here tofX is a pixel count along X left as a double, and pixelCountMin / tofX is
                // the matching Z pixel count. Each is turned back into a TOF count, and adding 1.5
                // before the int cast rounds to the nearest count.
                tofXZ = computeTFMAreaPropertiesInternal((int) ((tofX - 1) / 8.0 + 1.5), (int) ((pixelCountMin / tofX - 1) / 8.0 + 1.5), fwTFMProperties.getTFMTofCountMax());
            }
            return tofXZ;
        } else {
            int tofX = (int) Math.round(areaHeight / step) + 1;
            int tofZ = (int) Math.round(areaWidth / step) + 1;
            int pixelCountMax = Integer.MAX_VALUE;
            return new TFMAreaProperties(tofX, tofZ, tofX, tofZ, pixelCountMax);
        }
    }

    @Override
    public int getCountOfPixelForImage(int tofCount) {
        int pixelCount;
        if (INTERPOLE) {
            // Assumes a square grid. Example: 1024 TOF samples give a side of 32, then 8 * 31 + 1
            // = 249 pixels, so 62001 pixels in all.
            int pixelSide = (int) Math.sqrt(tofCount);
            pixelSide = getCountOfPixel(pixelSide);
            pixelCount = pixelSide * pixelSide;
        } else {
            pixelCount = tofCount;
        }

        return pixelCount;
    }

    public static int getCountOfPixel(int countOfTofByColumn) {
        // The end samples are shared between neighbouring gaps, so 2 TOF samples give 9 pixels and
        // 3 give 17.
        return 8 * (countOfTofByColumn - 1) + 1;
    }

    public static int getCountOfTof(int countOfPixelByColumn) {
        // Inverse of getCountOfPixel, with integer division rounding down: 9 and 16 both give 2,
        // and 17 gives 3.
        return ((countOfPixelByColumn - 1) / 8) + 1;
    }

    public static int computeTofXMax(double areaWidth, double areaHeight, int tofCount) {
        // Solves x² = (height / width) * tofCount. Example: width 2, height 1 and 512 samples give
        // x² = 256, so x = 16, and the caller then gets tofZ = 512 / 16 = 32.
        final SecondDegreResolver solver = new SecondDegreResolver(1.0, 0, -areaHeight / areaWidth * tofCount);
        int tofX;
        if (solver.getCountOfRealSolution() == 1) {
            tofX = (int) solver.getX1();
        } else if (solver.getCountOfRealSolution() == 2) {
            tofX = (int) (solver.getX1() > solver.getX2() ? solver.getX1() : solver.getX2());
        } else {
            throw new HALInternalException("Can not find count of TOF X !");
        }

        // The upper bound is tested first, so when tofCount / 2 is below 2 the upper bound wins
        // over the floor of 2.
        if (tofX > tofCount / 2) {
            tofX = tofCount / 2;
        } else if (tofX < 2) {
            tofX = 2;
        }
        return tofX;
    }

    public int computeTFMPixelCountMin() {
        // Takes the smallest resolution factor. Example: 0.25 gives sqrt(256) = 16 TOF samples per
        // side, 121 pixels per side, and a minimum of 14641 pixels.
        double factor = Double.MAX_VALUE;
        for (Double factor2 : fwTFMProperties.getTFMResolutionFactorList()) {
            if (factor2 < factor) {
                factor = factor2;
            }
        }
        int pixelCountMin = getCountOfPixel((int) Math.sqrt(factor * REFERENCE_TOF_COUNT));
        return pixelCountMin * pixelCountMin;
    }

    public static ITFMAreaProperties computeTFMAreaPropertiesInternal(int tofX, int tofZ, int tofCountMax) {
        // The fifth constructor argument here is the TOF ceiling, while the direct-mode branches
        // pass Integer.MAX_VALUE in that position.
        int pixelZ = getCountOfPixel(tofZ);
        int pixelX = getCountOfPixel(tofX);
        return new TFMAreaProperties(tofX, tofZ, pixelX, pixelZ, tofCountMax);
    }

    @Override
    public void exportFwTofToCSV(File filename, ByteBuffer tofAIRE, int tofCountUniteX, int tofCountUniteZ, ISalvoTFM salvoTFM) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ByteBuffer convertCivaTofToFWTof(ByteBuffer tofCIVA, int tofCountUniteX, int tofCountUniteZ, ISalvoTFM salvoTFM) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void exportCivaTofToCSV(File filename, ByteBuffer tofCIVA, ISalvoTFM salvoTFM) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ITFMDigitalGains computeTFMDigitalGains(double thresholdMargin, double maxGaindB, boolean runSimulator, boolean runAcquisition) {
        throw new UnsupportedOperationException();
    }

}

/*
 * Declares the computations of the TFM firmware, on top of the platform computations inherited
 * from IHALFirmwareTools. They size an image area from its width, height and step, give pixel
 * counts, and move time-of-flight tables between the CIVA layout and the firmware layout, either
 * as a new ByteBuffer or as a CSV file. They also compute the digital gains of an acquisition. The
 * tables are sized by the unit counts along X and Z and by the TFM salvo passed with them.
 */
package fr.m2m.hal.fw.tools.tfm;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Computations of the TFM firmware: image areas, pixel counts, times of flight and digital gains.
 */
public interface IFwTFMTools extends IHALFirmwareTools {

	/**
	 * @return the area, in times of flight and pixels, of an image of the given size and step
	 */
	ITFMAreaProperties computeTFMAreaProperties(double areaWidth, double areaHeight, double step);

	/**
	 * @return the smallest area that covers the image at the given step
	 */
	ITFMAreaProperties computeTFMAreaOptimizedProperties(double areaWidth, double areaHeight, double step);

	int getCountOfPixelForImage(int tofCount);

	void exportFwTofToCSV(File filename, ByteBuffer tofAIRE, int tofCountUniteX, int tofCountUniteZ, ISalvoTFM salvoTFM);

	ByteBuffer convertCivaTofToFWTof(ByteBuffer tofCIVA, int tofCountUniteX, int tofCountUniteZ, ISalvoTFM salvoTFM);

	void exportCivaTofToCSV(File filename, ByteBuffer tofCIVA, ISalvoTFM salvoTFM);

	/**
	 * The threshold margin and the maximum gain in dB bound the computation, and the two flags
	 * choose whether the simulator and the acquisition are run.
	 */
	ITFMDigitalGains computeTFMDigitalGains(double thresholdMargin, double maxGaindB, boolean runSimulator, boolean runAcquisition);
}

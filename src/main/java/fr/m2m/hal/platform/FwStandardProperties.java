/*
 * Supplies standard-firmware limits and amplitude ranges as fixed constants. load ignores both
 * files, so no value depends on configuration. The only state is the sampling-period list, which
 * is filled on its first request and then returned shared.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FwStandardProperties implements IGekkoGenericFwStandardProperties {

	public FwStandardProperties() {
	}


	@Override
	public void load(File propertiesFile, File reglageFile) {
	}


	@Override
	public int getFwVersion() {
		return 1;
	}


	@Override
	public int getFwTimestamp() {
		return 0;
	}


	@Override
	public int getFrameVersion() {
		return 11;
	}


	@Override
	public int getCountOfSalvoMax() {
		return 8;
	}


	@Override
	public int getCountOfTimeSlotMax() {
		return 2048;
	}


	@Override
	public int getFrameSizeMax() {
		// 1024 * 1024 * 1024 is 1,073,741,824, which fits in an int because it is below
		// 2,147,483,647.
		return 1024 * 1024 * 1024;
	}


	@Override
	public int getDigitWindowMinCapacity() {
		return 20;
	}


	@Override
	public int getDigitWindowMaxCapacity() {
		return 16384;
	}

	/**
	 * The public list is returned by reference, so a caller's changes show in later results; if it
	 * is emptied, the next call refills it with 8, 16, 32 and 64.
	 */
	public ArrayList<Integer> samplingList = new ArrayList<>();


	@Override
	public List<Integer> getSamplingPeriodList() {

		if (samplingList.isEmpty()) {
			samplingList.add(8);
			samplingList.add(16);
			samplingList.add(32);
			samplingList.add(64);
		}

		return samplingList;
	}


	@Override
	public int getSignalGateMinCapacity() {
		return 8;
	}


	@Override
	public int getSignalGateMaxCapacity() {
		return 32767;
	}


	@Override
	public int getSignalGateCountMax() {
		return 15;
	}


	@Override
	public int getPeakGateCountMax() {
		return 15;
	}


	@Override
	public double getConvPipeDelay() {
		return 0;
	}


	@Override
	public double getConvOffsetEmission_A() {
		return 0;
	}


	@Override
	public double getConvOffsetEmission_B() {
		return 0;
	}


	@Override
	public double getConvGainAnaOffset() {
		return 0;
	}


	@Override
	public double getConvGainNum1Offset() {
		return 0;
	}


	@Override
	public double getConvAmplitudeMinValue() {
		return -32767;
	}


	@Override
	public double getConvAmplitudeMaxValue() {
		// 32767 + 1 is computed as the int 32768 and then widened, so this range runs from -32767
		// to 32768, while the PA sum range stops at 32767.
		return 32767 + 1;
	}


	@Override
	public double getConvAmplitudeRefValue() {
		// (4096 - 1) / 1.0 is 4095.0; dividing by 1.0 only makes the result a double.
		return (4096 - 1) / 1.0;
	}


	@Override
	public double getPAPipeDelay() {
		return 0;
	}


	@Override
	public double getPAOffsetEmission_A() {
		return 0;
	}


	@Override
	public double getPAOffsetEmission_B() {
		return 0;
	}


	@Override
	public double getPAGainAnaOffset() {
		return 0;
	}


	@Override
	public double getPAGainNum1Offset() {
		return 0;
	}


	@Override
	public double getPASumAmplitudeMinValue() {
		return -32767;
	}


	@Override
	public double getPASumAmplitudeMaxValue() {
		return 32767;
	}


	@Override
	public double getPASumAmplitudeRefValue() {
		return (4096 - 1) / 1.0;
	}


	@Override
	public double getPAElemAmplitudeMinValue() {
		return -32767;
	}


	@Override
	public double getPAElemAmplitudeMaxValue() {
		return 32767;
	}


	@Override
	public double getPAElemAmplitudeRefValue() {
		// (32768 - 1) / 1.0 gives 32767.0, equal to the element maximum.
		return (32768 - 1) / 1.0;
	}

}

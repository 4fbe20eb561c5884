/*
 * TFM firmware properties for one device. Most values are constants, the TFM amplitude bounds can
 * be changed through setters, and the channel count is asked of the device on each call. The
 * resolution-factor list is built on each call and depends on FwTFMTools.INTERPOLE. load and three
 * TFM getters throw UnsupportedOperationException, so callers must not rely on them.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.multi2000.deviceextend.PantherDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FwTFMProperties implements IGekkoFwTFMProperties {

	private final PantherDevice device;


	/**
	 * Constructor
	 */
	public FwTFMProperties(PantherDevice device) {
		this.device = device;
	}


	/**
	 * Load properties after loading file
	 * 
	 * @param propertiesFile
	 * @param reglageFile
	 */
	@Override
	public void load(File propertiesFile, File reglageFile) {
		// Any call throws; all values here come from constants, setters or the device.
		throw new UnsupportedOperationException();
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFwVersion()
	 */
	@Override
	public int getFwVersion() {
		return 1;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFwTimestamp()
	 */
	@Override
	public int getFwTimestamp() {
		return 0;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFrameVersion()
	 */
	@Override
	public int getFrameVersion() {
		return 1;
	}




	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getCountOfSalvoMax()
	 */
	@Override
	public int getCountOfSalvoMax() {
		return 4;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getCountOfTimeSlotMax()
	 */
	@Override
	public int getCountOfTimeSlotMax() {
		return 2048;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFrameSizeMax()
	 */
	@Override
	public int getFrameSizeMax() {
		// Integer.MAX_VALUE sets the largest frame size an int can hold.
		return Integer.MAX_VALUE;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getDigitWindowMinCapacity()
	 */
	@Override
	public int getDigitWindowMinCapacity() {
		return 32;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getDigitWindowMaxCapacity()
	 */
	@Override
	public int getDigitWindowMaxCapacity() {
		return 16384;
	}

	/**
	 * Shared and public like the standard list: the getter returns it by reference and refills it
	 * with 8, 16, 32 and 64 only when it is empty.
	 */
	public ArrayList<Integer> samplingList = new ArrayList<>();


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getSamplingPeriodList()
	 */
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


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAPipeDelay()
	 */
	@Override
	public double getPAPipeDelay() {
		return 0;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAOffsetEmission_A()
	 */
	@Override
	public double getPAOffsetEmission_A() {
		return 0;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAOffsetEmission_B()
	 */
	@Override
	public double getPAOffsetEmission_B() {
		return 0;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAGainAnaOffset()
	 */
	@Override
	public double getPAGainAnaOffset() {
		return 0;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAGainNum1Offset()
	 */
	@Override
	public double getPAGainNum1Offset() {
		return 0;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMGainAnaOffset()
	 */
	@Override
	public double getTFMGainAnaOffset() {
		return 0;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMGainNum1Offset()
	 */
	@Override
	public double getTFMGainNum1Offset() {
		return 0;
	}

	/**
	 * Setters replace the bound without checks; getTFMAmplitudeRefValue is derived from the
	 * current maximum, so changing it also changes the reference.
	 */
	public int tfmAmplitudeMax = 32767 * 4096;// 134 213 632


	/**
	 * @param ampli
	 * 
	 */
	public void setTFMAmplitudeMaxValue(int ampli) {
		tfmAmplitudeMax = ampli;
	}

	/**
	 * The default minimum's magnitude exceeds the default maximum by 4096 (134,217,728 against
	 * 134,213,632).
	 */
	public int tfmAmplitudeMin = -16384 * 8192;//	-134 217 728


	/**
	 * @param ampli
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#setTFMAmplitudeMinValue(int)
	 */
	public void setTFMAmplitudeMinValue(int ampli) {
		tfmAmplitudeMin = ampli;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMAmplitudeMinValue()
	 */
	@Override
	public double getTFMAmplitudeMinValue() {
		return tfmAmplitudeMin;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMAmplitudeMaxValue()
	 */
	@Override
	public double getTFMAmplitudeMaxValue() {
		return tfmAmplitudeMax;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMAmplitudeRefValue()
	 */
	@Override
	public double getTFMAmplitudeRefValue() {
		// The max getter returns a double, so this is floating division: 134,213,632 / 8 gives
		// 16,776,704.0.
		return getTFMAmplitudeMaxValue() / 8;
	}


	/**
	 * @return the tfmResolutionFactorList
	 */
	public List<Double> getTFMResolutionFactorList() {

		// A new list on each call, so callers never share it; every entry uses a double literal,
		// so 3 / 20. is 0.15, not 0.
		ArrayList<Double> tfmResolutionFactorList = new ArrayList<>();

		// A revoir listes en dur.
		tfmResolutionFactorList.add(1 / 20.);
		tfmResolutionFactorList.add(1 / 10.);
		tfmResolutionFactorList.add(3 / 20.);
		tfmResolutionFactorList.add(1 / 5.);
		tfmResolutionFactorList.add(1 / 4.);
		tfmResolutionFactorList.add(3 / 10.);
		tfmResolutionFactorList.add(4 / 10.);
		tfmResolutionFactorList.add(2 / 4.);
		tfmResolutionFactorList.add(3 / 5.);
		tfmResolutionFactorList.add(3 / 4.);
		tfmResolutionFactorList.add(1d);

		// The flag is read on each call, giving 11 factors from 0.05 to 1.0, or 18 ending at 32.0
		// when interpolation is on.
		if (FwTFMTools.INTERPOLE) {

			tfmResolutionFactorList.add(3 / 2.);
			tfmResolutionFactorList.add(2.);
			tfmResolutionFactorList.add(3.);
			tfmResolutionFactorList.add(4.);
			tfmResolutionFactorList.add(8.);
			tfmResolutionFactorList.add(15.);
			tfmResolutionFactorList.add(32.);



		}

		return tfmResolutionFactorList;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMTofCountRef()
	 */
	public int getTFMTofCountRef() {
		// Comes from FwTFMTools, so it changes whenever that constant does.
		return FwTFMTools.REFERENCE_TOF_COUNT;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMTofCountMax()
	 */
	public int getTFMTofCountMax() {
		return 16384;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMSampleCountMax()
	 */
	public int getTFMSampleCountMax() {
		return 32767;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAElemAmplitudeMinValue()
	 */
	public double getPAElemAmplitudeMinValue() {
		// The element minimum is -32768 here, one lower than in FwStandardProperties.
		return -32768;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAElemAmplitudeMaxValue()
	 */
	public double getPAElemAmplitudeMaxValue() {
		return 32767;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAElemAmplitudeRefValue()
	 */
	public double getPAElemAmplitudeRefValue() {
		return (32768 - 1) / 1.0;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMDataScaleFactorMaxValue()
	 */
	public int getTFMDataScaleFactorMaxValue() {
		// Any call throws, as do getTFMDataScaleFactor0dBValue and getTFMTofFwCountMax below.
		throw new UnsupportedOperationException();
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMDataScaleFactor0dBValue()
	 */
	public int getTFMDataScaleFactor0dBValue() {
		throw new UnsupportedOperationException();
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getTFMTofFwCountMax()
	 */
	public int getTFMTofFwCountMax() {
		throw new UnsupportedOperationException();
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFMCMaxChannelCount()
	 */
	@Override
	public int getFMCMaxChannelCount() {
		// Asked of the device on each call and not cached, so it follows the device's current
		// value.
		return this.device.getNbVoiesElemMaxi();
	}

}

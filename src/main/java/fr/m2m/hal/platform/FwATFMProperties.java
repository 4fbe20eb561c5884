/*
 * Holds ATFM firmware limits that load reads from a properties file, one key per PropertyNames
 * constant. The getters return the values as loaded, except the firmware version, timestamp and
 * frame version, which are constants, and interpoleTFM, which turns its int into a boolean. load
 * must run before the getters: until then the numeric fields are zero and samplingPeriodList is
 * null.
 */
package fr.m2m.hal.platform;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class FwATFMProperties
		implements IGenericFwATFMProperties {

	private int countOfSalvoMax;
	private int countOfTimeSlotMax;
	private int frameSizeMax;
	private int digitWindowMinCapacity;
	private int digitWindowMaxCapacity;
	private List<Integer> samplingPeriodList;

	private double atfmAmplitudeMinValue;
	private double atfmAmplitudeMaxValue;
	private double atfmAmplitudeRefValue;
	private double paPipeDelay;
	private int atfmSampleCountMax;
	private int atfmTofCountRef;
	private int interpoleTFM;

	/**
	 * These constants are the keys passed to the PropertiesHelper getters in load.
	 */
	public static enum PropertyNames {
		CountOfSalvoMax,
		CountOfTimeSlotMax,
		FrameSizeMax,
		DigitWindowMinCapacity,
		DigitWindowMaxCapacity,
		SamplingPeriodList,
		ATFMAmplitudeMinValue,
		ATFMAmplitudeMaxValue,
		ATFMAmplitudeRefValue,
		PAPipeDelay,
		ATFMSampleCountMax,
		ATFMTofCountRef,
		InterpoleTFM

	}


	/**
	 * Constructor
	 */
	public FwATFMProperties() {
	}


	/**
	 * Load properties after loading file
	 */
	@Override
	public void load(File propertiesFile, File reglageFile) {
		// Open properties file
		PropertiesHelper<PropertyNames> propFile = new PropertiesHelper<>();

		// try-with-resources closes the stream even when reading fails; any IOException is
		// rethrown as HALInternalException naming the file's absolute path.
		try (FileInputStream propStream = new FileInputStream(propertiesFile)) {
			propFile.load(propStream);
		}
		catch (IOException e) {
			throw new HALInternalException("Fail to load ATFM Properties file \"" + propertiesFile.getAbsolutePath() + "\" !");
		}

		// Fields are filled in this order; if one typed getter throws, the fields after it keep
		// their earlier values.
		countOfSalvoMax = propFile.getInt(PropertyNames.CountOfSalvoMax);
		countOfTimeSlotMax = propFile.getInt(PropertyNames.CountOfTimeSlotMax);
		frameSizeMax = propFile.getInt(PropertyNames.FrameSizeMax);
		digitWindowMinCapacity = propFile.getInt(PropertyNames.DigitWindowMinCapacity);
		digitWindowMaxCapacity = propFile.getInt(PropertyNames.DigitWindowMaxCapacity);

		// The only list value; the getter returns this list itself.
		samplingPeriodList = propFile.getIntList(PropertyNames.SamplingPeriodList);
		atfmAmplitudeMinValue = propFile.getDouble(PropertyNames.ATFMAmplitudeMinValue);
		atfmAmplitudeMaxValue = propFile.getDouble(PropertyNames.ATFMAmplitudeMaxValue);
		atfmAmplitudeRefValue = propFile.getDouble(PropertyNames.ATFMAmplitudeRefValue);
		paPipeDelay = propFile.getDouble(PropertyNames.PAPipeDelay);
		atfmSampleCountMax = propFile.getInt(PropertyNames.ATFMSampleCountMax);
		atfmTofCountRef = propFile.getInt(PropertyNames.ATFMTofCountRef);
		interpoleTFM = propFile.getInt(PropertyNames.InterpoleTFM);

		PropertiesHelper<PropertyNames> regFile = new PropertiesHelper<>();

	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFwVersion()
	 */
	@Override
	public int getFwVersion() {
		// Version, timestamp and frame version are constants and do not depend on the loaded file.
		return 1;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFwTimestamp()
	 */
	@Override
	public int getFwTimestamp() {
		return 1;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFrameVersion()
	 */
	@Override
	public int getFrameVersion() {
		return 11;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getCountOfSalvoMax()
	 */
	@Override
	public int getCountOfSalvoMax() {
		return countOfSalvoMax;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getCountOfTimeSlotMax()
	 */
	@Override
	public int getCountOfTimeSlotMax() {
		return countOfTimeSlotMax;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getFrameSizeMax()
	 */
	@Override
	public int getFrameSizeMax() {
		return frameSizeMax;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getDigitWindowMinCapacity()
	 */
	@Override
	public int getDigitWindowMinCapacity() {
		return digitWindowMinCapacity;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getDigitWindowMaxCapacity()
	 */
	@Override
	public int getDigitWindowMaxCapacity() {
		return digitWindowMaxCapacity;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getSamplingPeriodList()
	 */
	@Override
	public List<Integer> getSamplingPeriodList() {
		return samplingPeriodList;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IGenericFwATFMProperties#getATFMAmplitudeMinValue()
	 */
	@Override
	public double getATFMAmplitudeMinValue() {
		return atfmAmplitudeMinValue;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IGenericFwATFMProperties#getATFMAmplitudeMaxValue()
	 */
	@Override
	public double getATFMAmplitudeMaxValue() {
		return atfmAmplitudeMaxValue;
	}


	public double getATFMAmplitudeRefValue() {
		return atfmAmplitudeRefValue;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getPAPipeDelay()
	 */
	@Override
	public double getPAPipeDelay() {
		return paPipeDelay;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getATFMSampleCountMax()
	 */
	@Override
	public int getATFMSampleCountMax() {
		return atfmSampleCountMax;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#interpoleTFM
	 */
	@Override
	public boolean interpoleTFM() {
		// Only a stored value of exactly 1 gives true; 0, 2 or -1 all give false.
		return interpoleTFM == 1;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.fw.properties.IBaseFwProperties#getATFMTofCountRef()
	 */
	@Override
	public int getATFMTofCountRef() {
		return atfmTofCountRef;
	}


}

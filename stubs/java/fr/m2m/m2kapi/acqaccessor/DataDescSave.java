/*
 * Stand-in for the saved data descriptor of the M2K acquisition library (fr.m2m.m2kapi, not
 * available here): one DataDescSave element of acq_desc.xml. The format is described in
 * fr.m2m.m2kapi.acqaccessorextend.ControlDataDescSaveEx.
 */
package fr.m2m.m2kapi.acqaccessor;

public class DataDescSave {

	private final int dataType;
	private final boolean isArray;
	private final int nbValue;

	public DataDescSave(int dataType, boolean isArray, int nbValue) {
		this.dataType = dataType;
		this.isArray = isArray;
		this.nbValue = nbValue;
	}

	/**
	 * @return the kind of data: 2 time, 3 coders, 5 A-scan, 6 elementary A-scan, 8 peak, 50 to 54
	 *         TFM and ATFM parts
	 */
	public int getDataType() {
		return dataType;
	}

	public boolean getIsArray() {
		return isArray;
	}

	/**
	 * @return the count of 2-byte values of an array (a single value when isArray is false)
	 */
	public int getNbValue() {
		return nbValue;
	}
}

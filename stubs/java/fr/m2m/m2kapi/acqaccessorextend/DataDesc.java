/*
 * Stand-in for a data descriptor of the M2K acquisition library (fr.m2m.m2kapi, not available
 * here): one block of a shot in a trigger, its kind (the dataType codes of acq_desc.xml, see
 * ControlDataDescSaveEx) and its place. In the data fifo, offsets and sizes are in bytes; in the AD
 * fifo, the size counts 2-byte values.
 */
package fr.m2m.m2kapi.acqaccessorextend;

public class DataDesc {

	public int dataType;
	/** Offset in the fifo buffer of the trigger being read (FifoOutDesc.initAllOffsets) */
	public int offset;
	public int size;
	/** Offset from the start of the trigger */
	public int offsetInFrame;

	public DataDesc(int dataType, int offsetInFrame, int size) {
		this.dataType = dataType;
		this.offsetInFrame = offsetInFrame;
		this.offset = offsetInFrame;
		this.size = size;
	}
}

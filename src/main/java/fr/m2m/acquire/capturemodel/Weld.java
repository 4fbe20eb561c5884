/*
 * Tagged weld holder: type says which of basicWeld, teeWeld or nozzleWeld to read. Setting type
 * does not create the matching object.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Weld of a specimen. Type 0 is a butt weld (basicWeld), 1 a tee weld (teeWeld), 2 a nozzle weld
 * (nozzleWeld).
 */
public class Weld {

	private int type;
	/**
	 * This gap is separate from BasicWeld's own gap, and neither is copied into the other.
	 */
	private double gap;
	private BasicWeld basicWeld;
	private TeeWeld teeWeld;
	private NozzleWeld nozzleWeld;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setGap(double gap) {
		this.gap = gap;
	}

	public BasicWeld getBasicWeld() {
		return basicWeld;
	}

	public void setBasicWeld(BasicWeld basicWeld) {
		this.basicWeld = basicWeld;
	}

	public TeeWeld getTeeWeld() {
		return teeWeld;
	}

	public void setTeeWeld(TeeWeld teeWeld) {
		this.teeWeld = teeWeld;
	}

	/**
	 * nozzleWeld has a setter only in this class.
	 */
	public void setNozzleWeld(NozzleWeld nozzleWeld) {
		this.nozzleWeld = nozzleWeld;
	}
}

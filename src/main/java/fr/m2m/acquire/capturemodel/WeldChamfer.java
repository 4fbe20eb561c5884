/*
 * Holds a chamfer's type code, its sizes and one sub-object per chamfer kind.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Weld chamfer: type 0 U (weldUChamfer), 1 V (weldVChamfer), 2 several stages (weldMultiChamfer);
 * width and height in mm.
 */
public class WeldChamfer {

	private int typeInt;
	private double width;
	private double height;
	/**
	 * Setting typeInt neither creates nor clears these objects. Only weldVChamfer can be read back
	 * through this class.
	 */
	private WeldUChamfer weldUChamfer;
	private WeldVChamfer weldVChamfer;
	private WeldMultiChamfer weldMultiChamfer;

	public int getTypeInt() {
		return typeInt;
	}

	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}

	/**
	 * width is set-only here, while height can also be read back.
	 */
	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setWeldUChamfer(WeldUChamfer weldUChamfer) {
		this.weldUChamfer = weldUChamfer;
	}

	public WeldVChamfer getWeldVChamfer() {
		return weldVChamfer;
	}

	public void setWeldVChamfer(WeldVChamfer weldVChamfer) {
		this.weldVChamfer = weldVChamfer;
	}

	public void setWeldMultiChamfer(WeldMultiChamfer weldMultiChamfer) {
		this.weldMultiChamfer = weldMultiChamfer;
	}
}

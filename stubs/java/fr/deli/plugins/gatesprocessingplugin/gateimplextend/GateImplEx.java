/*
 * Stand-in for the gates processing plug-in's gate (fr.deli library, not available here): the
 * description of one acquisition gate over the shots of a range, as the settings generators fill
 * it and the acquisition engine and frame readers read it. Bounds are kept per shot, in µs
 * (starts, widths, heights) and in samples (start points, width points, height bins). Nothing
 * here reads the gate's state, range, mode, echoes, synchronisation, storage condition or
 * relative shot ids: their setters keep nothing.
 */
package fr.deli.plugins.gatesprocessingplugin.gateimplextend;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

public class GateImplEx {

	private int index;
	private int idCapture;
	private boolean saveAscan;
	private boolean saveAD;
	private boolean saveElem;

	private double[] starts;
	private double[] widths;
	private double[] heights;
	private int[] startPoints;
	private int[] widthPoints;
	private int[] heightBins;

	private int[] indicePhysicalShots;
	private final List<Integer> compressionCapture = new ArrayList<Integer>();

	public GateImplEx() {
	}

	public GateImplEx(int nbShots) {
		init(nbShots);
	}

	/**
	 * Allocates the bounds in µs for nbShots shots. The bounds in samples remain to be set.
	 */
	public void init(int nbShots) {
		starts = new double[nbShots];
		widths = new double[nbShots];
		heights = new double[nbShots];
		startPoints = null;
		widthPoints = null;
		heightBins = null;
	}

	public void setActive(boolean active) {
	}


	public void setNumRafale(int numRafale) {
	}


	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setIdCapture(int idCapture) {
		this.idCapture = idCapture;
	}

	public int getIdCapture() {
		return idCapture;
	}

	public void setMode(int mode) {
	}


	public void setNbEcho(int nbEcho) {
	}

	public void setDeltaT(double deltaT) {
	}

	/**
	 * @param synchroStart global index of the gate this one synchronises on
	 */
	public void setSynchroStart(int synchroStart) {
	}


	public void setConditionStockageAscan(int conditionStockageAscan) {
	}

	public void setSaveMaxHard(boolean saveMaxHard) {
	}

	public void setSaveAscan(boolean saveAscan) {
		this.saveAscan = saveAscan;
	}

	public boolean getSaveAscan() {
		return saveAscan;
	}

	public void setSaveAD(boolean saveAD) {
		this.saveAD = saveAD;
	}

	public boolean getSaveAD() {
		return saveAD;
	}

	public void setSaveElem(boolean saveElem) throws PropertyVetoException {
		this.saveElem = saveElem;
	}

	public boolean getSaveElem() {
		return saveElem;
	}

	public double[] getStarts() {
		return starts;
	}

	public double[] getWidths() {
		return widths;
	}

	public double[] getHeights() {
		return heights;
	}

	/**
	 * @return the gate's largest width over its shots, in µs; 0 before init
	 */
	public double getWidth() {
		double width = 0;
		if (widths != null)
			for (double w : widths)
				width = Math.max(width, w);
		return width;
	}

	public int[] getStartPoints() {
		return startPoints;
	}

	public void setStartPoints(int[] startPoints) {
		this.startPoints = startPoints;
	}

	public int[] getWidthPoints() {
		return widthPoints;
	}

	public void setWidthPoints(int[] widthPoints) {
		this.widthPoints = widthPoints;
	}

	public int[] getHeightBins() {
		return heightBins;
	}

	public void setHeightBins(int[] heightBins) {
		this.heightBins = heightBins;
	}

	public void setIndicePhysicalShots(int[] indicePhysicalShots) {
		this.indicePhysicalShots = indicePhysicalShots;
	}

	/**
	 * @return the gate's shots, in their order in the gate
	 */
	public int[] getIndicePhysicalShots() {
		return indicePhysicalShots;
	}


	/**
	 * The rank in the gate of each of the sequence's nbShots shots.
	 */
	public void setRelativeShotIds(int[] physicalShots, int nbShots) {
	}


	/**
	 * @return the decimation factors of the captured signal
	 */
	public List<Integer> getCompressionCapture() {
		return compressionCapture;
	}
}

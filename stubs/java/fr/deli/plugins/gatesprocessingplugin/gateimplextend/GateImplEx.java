/*
 * Stand-in for the gates processing plug-in's gate (fr.deli library, not available here): the
 * description of one acquisition gate over the shots of a range, as the settings generators fill
 * it and the acquisition engine and frame readers read it. Bounds are kept per shot, in µs
 * (starts, widths, heights) and in samples (start points, width points, height bins).
 */
package fr.deli.plugins.gatesprocessingplugin.gateimplextend;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GateImplEx {

	private boolean active;
	private int numRafale;
	private int index;
	private int idCapture;
	private int mode;
	private int nbEcho;
	private double deltaT;
	private int synchroStart = -1;
	private int conditionStockageAscan;
	private boolean saveMaxHard;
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
	private int[] relativeShotIds;
	private final List<Integer> compressionCapture = new ArrayList<Integer>();

	public GateImplEx() {
	}

	public GateImplEx(int nbShots) {
		init(nbShots);
	}

	/**
	 * Alloue les bornes en µs pour nbShots tirs. Les bornes en points restent à fixer.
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
		this.active = active;
	}


	public void setNumRafale(int numRafale) {
		this.numRafale = numRafale;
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
		this.mode = mode;
	}


	public void setNbEcho(int nbEcho) {
		this.nbEcho = nbEcho;
	}

	public void setDeltaT(double deltaT) {
		this.deltaT = deltaT;
	}

	/**
	 * @param synchroStart index global de la porte sur laquelle celle-ci se synchronise
	 */
	public void setSynchroStart(int synchroStart) {
		this.synchroStart = synchroStart;
	}


	public void setConditionStockageAscan(int conditionStockageAscan) {
		this.conditionStockageAscan = conditionStockageAscan;
	}

	public void setSaveMaxHard(boolean saveMaxHard) {
		this.saveMaxHard = saveMaxHard;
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
	 * @return la plus grande largeur de la porte sur ses tirs, en µs ; 0 avant init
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
	 * @return les tirs de la porte, dans leur ordre dans la porte
	 */
	public int[] getIndicePhysicalShots() {
		return indicePhysicalShots;
	}


	/**
	 * Rang dans la porte de chacun des nbShots tirs de la séquence, -1 pour un tir hors de la porte.
	 * Avec les tirs physiques {3, 4} sur 5 tirs : {-1, -1, -1, 0, 1}.
	 */
	public void setRelativeShotIds(int[] physicalShots, int nbShots) {
		relativeShotIds = new int[nbShots];
		Arrays.fill(relativeShotIds, -1);
		for (int i = 0; i < physicalShots.length; i++)
			relativeShotIds[physicalShots[i]] = i;
	}


	/**
	 * @return les facteurs de décimation du signal capturé
	 */
	public List<Integer> getCompressionCapture() {
		return compressionCapture;
	}
}

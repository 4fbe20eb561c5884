/*
 * Stand-in for the device interface's TFM settings (fr.multi2000 driver stack, not available
 * here): what a range needs to compute its TFM image, the contributions (emitter, receiver,
 * weight, delay), the time of flight grids and the raw image zones, for the material and, in
 * ATFM, for the couplant.
 */
package fr.multi2000.deviceinterface;

import fr.m2m.maths.Zone2D;

public class TFMSettingsBase {

	/**
	 * Paramètres de formation d'une image : contributions, temps de vol et coordonnées des pixels.
	 */
	public static class TfmParametres {
		private int grids;
		private double[] v_delays;
		private int[] v_weights;
		private int[] v_emitters;
		private int[] v_receivers;
		private int[] v_contributors;
		private int[] v_bounds_per_column;
		private double[] v_tof;
		private double[] v_xp;
		private double[] v_zp;
		private double waterHeight;
		private double speed;
		private Zone2D zoneMmRaw;

		public int getGrids() {
			return grids;
		}

		public void setGrids(int grids) {
			this.grids = grids;
		}

		public void setV_delays(double[] v_delays) {
			this.v_delays = v_delays;
		}

		public void setV_weights(int[] v_weights) {
			this.v_weights = v_weights;
		}

		public void setV_emitters(int[] v_emitters) {
			this.v_emitters = v_emitters;
		}

		public void setV_receivers(int[] v_receivers) {
			this.v_receivers = v_receivers;
		}

		public void setV_contributors(int[] v_contributors) {
			this.v_contributors = v_contributors;
		}

		public void setV_bounds_per_column(int[] v_bounds_per_column) {
			this.v_bounds_per_column = v_bounds_per_column;
		}

		public double[] getV_tof() {
			return v_tof;
		}

		public void setV_tof(double[] v_tof) {
			this.v_tof = v_tof;
		}

		public double[] getV_xp() {
			return v_xp;
		}

		public void setV_xp(double[] v_xp) {
			this.v_xp = v_xp;
		}

		public double[] getV_zp() {
			return v_zp;
		}

		public void setV_zp(double[] v_zp) {
			this.v_zp = v_zp;
		}

		public double getWaterHeight() {
			return waterHeight;
		}

		public void setWaterHeight(double waterHeight) {
			this.waterHeight = waterHeight;
		}

		/**
		 * @return la vitesse en mm/µs
		 */
		public double getSpeed() {
			return speed;
		}

		public void setSpeed(double speed) {
			this.speed = speed;
		}

		/**
		 * @return la largeur de l'image en points, celle de sa zone brute
		 */
		public int getTFMWidthPt() {
			return zoneMmRaw.getWidthPt();
		}

		/**
		 * @return la hauteur de l'image en points, celle de sa zone brute
		 */
		public int getTFMHeightPt() {
			return zoneMmRaw.getHeightPt();
		}
	}

	/**
	 * Paramètres communs aux images.
	 */
	public static class TfmParametresGeneraux {
		private double frequency;

		/**
		 * @param frequency fréquence d'échantillonnage en Hz
		 */
		public void setFrequency(double frequency) {
			this.frequency = frequency;
		}
	}

	/**
	 * Paramètres de l'ATFM : position des éléments et recherche du profil de la surface.
	 */
	public static class TfmParametresAdapt {
		private double gainNumCouplant;
		private double[] v_xe;
		private double[] v_ze;
		private double tilt;
		private int order;
		private double range;
		private double threshold;

		public void setGainNumCouplant(double gainNumCouplant) {
			this.gainNumCouplant = gainNumCouplant;
		}

		public double[] getV_xe() {
			return v_xe;
		}

		public void setV_xe(double[] v_xe) {
			this.v_xe = v_xe;
		}

		public double[] getV_ze() {
			return v_ze;
		}

		public void setV_ze(double[] v_ze) {
			this.v_ze = v_ze;
		}

		public void setTilt(double tilt) {
			this.tilt = tilt;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public void setRange(double range) {
			this.range = range;
		}

		public void setThreshold(double threshold) {
			this.threshold = threshold;
		}
	}

	private final TfmParametres tfmParametresMateriau = new TfmParametres();
	private final TfmParametres tfmParametresCouplant = new TfmParametres();
	private final TfmParametresGeneraux tfmParametresGeneraux = new TfmParametresGeneraux();
	private final TfmParametresAdapt tfmParametresAdapt = new TfmParametresAdapt();
	private boolean envelope;
	private boolean isATFM;
	private double coeffNormalisationCapture = 1;
	private int delay;

	public TfmParametres getTfmParametresMateriau() {
		return tfmParametresMateriau;
	}

	public TfmParametres getTfmParametresCouplant() {
		return tfmParametresCouplant;
	}

	public TfmParametresGeneraux getTfmParametresGeneraux() {
		return tfmParametresGeneraux;
	}

	public TfmParametresAdapt getTfmParametresAdapt() {
		return tfmParametresAdapt;
	}

	public void setEnvelope(boolean envelope) {
		this.envelope = envelope;
	}

	public void setIsATFM(boolean isATFM) {
		this.isATFM = isATFM;
	}

	public void setCoeffNormalisationCapture(double coeffNormalisationCapture) {
		this.coeffNormalisationCapture = coeffNormalisationCapture;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setZoneMmRawMateriau(Zone2D zone) {
		tfmParametresMateriau.zoneMmRaw = zone;
	}

	public void setZoneMmRawCouplant(Zone2D zone) {
		tfmParametresCouplant.zoneMmRaw = zone;
	}
}

/*
 * Stand-in for the device interface's TFM settings (fr.multi2000 driver stack, not available
 * here): what a range needs to compute its TFM image, the contributions' weights and their
 * normalisation, the time of flight grids and the raw image zones, for the material and, in ATFM,
 * for the couplant. Nothing here reads the contributions' emitters, receivers, delays, indices and
 * bounds, the sampling frequency, the profile search, the envelope, the ATFM flag or the delay:
 * their setters keep nothing.
 */
package fr.multi2000.deviceinterface;

import fr.m2m.maths.Zone2D;

public class TFMSettingsBase {

	/**
	 * Parameters forming an image: contributions, times of flight and pixel coordinates.
	 */
	public static class TfmParametres {
		private int grids;
		private int[] v_weights;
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
		}

		public int[] getV_weights() {
			return v_weights;
		}

		public void setV_weights(int[] v_weights) {
			this.v_weights = v_weights;
		}

		public void setV_emitters(int[] v_emitters) {
		}

		public void setV_receivers(int[] v_receivers) {
		}

		public void setV_contributors(int[] v_contributors) {
		}

		public void setV_bounds_per_column(int[] v_bounds_per_column) {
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
		 * @return the speed in mm/µs
		 */
		public double getSpeed() {
			return speed;
		}

		public void setSpeed(double speed) {
			this.speed = speed;
		}

		/**
		 * @return the image's width in points, its raw zone's
		 */
		public int getTFMWidthPt() {
			return zoneMmRaw.getWidthPt();
		}

		/**
		 * @return the image's height in points, its raw zone's
		 */
		public int getTFMHeightPt() {
			return zoneMmRaw.getHeightPt();
		}
	}

	/**
	 * Parameters common to the images.
	 */
	public static class TfmParametresGeneraux {
		/**
		 * @param frequency sampling frequency in Hz
		 */
		public void setFrequency(double frequency) {
		}
	}

	/**
	 * ATFM parameters: position of the elements and search of the surface profile.
	 */
	public static class TfmParametresAdapt {
		private double[] v_xe;
		private double[] v_ze;

		public void setGainNumCouplant(double gainNumCouplant) {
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
		}

		public void setOrder(int order) {
		}

		public void setRange(double range) {
		}

		public void setThreshold(double threshold) {
		}
	}

	private final TfmParametres tfmParametresMateriau = new TfmParametres();
	private final TfmParametres tfmParametresCouplant = new TfmParametres();
	private final TfmParametresGeneraux tfmParametresGeneraux = new TfmParametresGeneraux();
	private final TfmParametresAdapt tfmParametresAdapt = new TfmParametresAdapt();
	private double coeffNormalisationCapture = 1;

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
	}

	public void setIsATFM(boolean isATFM) {
	}

	public double getCoeffNormalisationCapture() {
		return coeffNormalisationCapture;
	}

	public void setCoeffNormalisationCapture(double coeffNormalisationCapture) {
		this.coeffNormalisationCapture = coeffNormalisationCapture;
	}

	public void setDelay(int delay) {
	}

	public void setZoneMmRawMateriau(Zone2D zone) {
		tfmParametresMateriau.zoneMmRaw = zone;
	}

	public void setZoneMmRawCouplant(Zone2D zone) {
		tfmParametresCouplant.zoneMmRaw = zone;
	}
}

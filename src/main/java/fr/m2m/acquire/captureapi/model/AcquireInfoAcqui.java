/*
 * Adapts an IM2kData tree to IAcquiInfo, reading the underlying data again on every call.
 * getCodeurResolution and getAcquiOffsets write into the instance's two-element public arrays and
 * return those same arrays. A later call on the same instance therefore overwrites what an earlier
 * caller received. Trajectory references from the acquisition section select trajectories: their
 * axis names pick the coders, and their start positions give the offsets.
 */
package fr.m2m.acquire.captureapi.model;

import fr.m2m.capture.modelacqui.AcquireUtil;
import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;

/**
 * Simple adapter for Capture data <i>AcquiInfo</i>
 */
public class AcquireInfoAcqui implements IAcquiInfo {

	private final IM2kData m2kData;

	public double[] acquiOffset = new double[2];
	public double[] coderResolution = new double[2];

	public AcquireInfoAcqui(IM2kData m2kData) {
		this.m2kData = m2kData;
	}

	@Override
	public IRafaleAcquiInfo[] getRafales() {
		IM2kData.IRafale[] rafales = m2kData.getRafales();
		IRafaleAcquiInfo[] acquiInfos = new IRafaleAcquiInfo[rafales.length];
		for (int i = 0; i < rafales.length; i++) {
			// A new burst adapter is built on each call, and each one gets the control's dynamic
			// amplitude, which it uses for its reference amplitude values.
			acquiInfos[i] = new AcquireRafaleInfoAcqui(rafales[i], m2kData.getControle().getDynamicAmplitude());
		}
		return acquiInfos;
	}

	/**
	 * No equivalent
	 * 
	 * @return <tt>true</tt> if temporal, <tt>false</tt> if spatial
	 */
	@Override
	public boolean isAcquiTime() {
		// A primary trajectory reference of 0 or below counts as time-based acquisition. For
		// example, 0 gives true and 2 gives false.
		return (m2kData.getAcquisition().getTrajPrimaire() <= 0);
	}

	/**
	 * No equivalent
	 * 
	 * @return hasTrajSecondaire
	 */
	@Override
	public boolean hasTrajSecondaire() {
		return m2kData.getAcquisition().getHasTrajSecondaire();
	}

	/**
	 * No equivalent
	 * 
	 * @return [0] primary coder resolution, [1] secondary coder resolution if it exists
	 */
	@Override
	public double[] getCodeurResolution() {
		IM2kData.IParametresMecanique.ICoder[] coders = m2kData.getParametresMecanique().getCoders();
		// Primary coder
		int refCoderPrimaire = m2kData.getAcquisition().getTrajPrimaire();
		String namePrimary = m2kData.getParametresMecanique().getTrajectoires(refCoderPrimaire).getAxe();
		String nameSecondary = null;
		if (hasTrajSecondaire()) {
			int refCoderSecondaire = m2kData.getAcquisition().getTrajSecondaire();
			nameSecondary = m2kData.getParametresMecanique().getTrajectoires(refCoderSecondaire).getAxe();
		}
		// Both slots are reset to 1 on each call, so an axis with no matching coder, or a missing
		// secondary trajectory, reports a resolution of 1. If several coders share a name, the
		// last one wins.
		coderResolution[0] = 1d;
		coderResolution[1] = 1d;
		for (int i = 0; i < coders.length; i++) {
			IM2kData.IParametresMecanique.ICoder coder = coders[i];
			if (coder.getName().equals(namePrimary)) {
				coderResolution[0] = coder.getResolution();
			}
			if (nameSecondary != null && coder.getName().equals(nameSecondary)) {
				coderResolution[1] = coder.getResolution();
			}
		}
		return coderResolution;
	}

	/**
	 * Get absolute Origin
	 * Only valid if Capture >= 9.3.0
	 * 
	 * @return double array : (primary trajectory, secondary trajectory)
	 */
	@Override
	public double[] getAcquiOffsets() {
		// Offsets are written only for data version 9.3.0 or later. Below that, each slot keeps
		// its earlier value, which is 0 on a new instance.
		if (AcquireUtil.compareVersions(m2kData.getVersionStr(), "9.3.0") >= 0) {
			int refCoderPrimaire = m2kData.getAcquisition().getTrajPrimaire();
			acquiOffset[0] = m2kData.getParametresMecanique().getTrajectoires(refCoderPrimaire).getDebut();
		}
		
		if (m2kData.getAcquisition().getHasTrajSecondaire()) {
			int refCoderSecondaire = m2kData.getAcquisition().getTrajSecondaire();
			if (AcquireUtil.compareVersions(m2kData.getVersionStr(), "9.3.0") >= 0) {
				acquiOffset[1] = m2kData.getParametresMecanique().getTrajectoires(refCoderSecondaire).getDebut();
			}
		}
		return acquiOffset;
	}

	/**
	 * @return always 1
	 */
	public int getOffsetCodeurInTrame() {
		return 1;
	}
}

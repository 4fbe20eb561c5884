/*
 * Converts an acquisition description into a new AcquiInfo object tree, taking it either as
 * IAcquiInfo or as IM2kData wrapped in the AcquireInfoAcqui adapter. The top-level flags and the
 * offset and coder-resolution arrays are copied first. Then each burst becomes a RafaleAcquiInfo
 * and each of its gates a PorteAcquiInfo, appended in source order. Each nested object is added to
 * its parent's list before its fields are set.
 */
package fr.m2m.acquire.captureapi.model;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.AcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.PorteAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.RafaleAcquiInfo;

import java.util.List;

/**
 * Helper class for {@link AcquiInfo} building
 */
public final class AcquiInfoBuilder {

	private AcquiInfoBuilder() {
		// Forbid instanciation
	}

	public static AcquiInfo buildAcquiInfo(IM2kData m2kData) {
		// Wraps the raw data in the adapter so both overloads share the same conversion path.
		return buildAcquiInfo(new AcquireInfoAcqui(m2kData));
	}

	public static AcquiInfo buildAcquiInfo(IAcquiInfo source) {
		AcquiInfo acquiInfo = new AcquiInfo();

		acquiInfo.setAcquiTemps(source.isAcquiTime());
		acquiInfo.setHasTrajSecondaire(source.hasTrajSecondaire());
		// fillListD appends to the list each getter returns, so a null array leaves that list
		// untouched instead of failing.
		fillListD(acquiInfo.getAcquiOffsets(), source.getAcquiOffsets());
		fillListD(acquiInfo.getCodeurResolution(), source.getCodeurResolution());

		for (IRafaleAcquiInfo rafale : source.getRafales()) {
			RafaleAcquiInfo acquiInfoRafale = new RafaleAcquiInfo();
			acquiInfo.getRafale().add(acquiInfoRafale);
			// ATFM bursts copy both the ATFM profile values and the TFM values, while TFM bursts
			// copy only the TFM values. A burst of any other setting type gets neither block from
			// this method.
			if (rafale.getTypeReglage() == IRafaleAcquiInfo.ETypeReglage.REGLAGE_ATFM) {
				acquiInfoRafale.setAtfmProfileHeight(rafale.getATFMProfileHeightPt());				
				acquiInfoRafale.setAtfmProfileWidth(rafale.getATFMProfileWidthPt());
				acquiInfoRafale.setWaterHeight(rafale.getATFMProfileWaterHeight());
				acquiInfoRafale.setTfmHeight(rafale.getTFMHeightPt());
				acquiInfoRafale.setTfmWidth(rafale.getTFMWidthPt());
				acquiInfoRafale.setTFMAmplitudeMinValue(rafale.getTFMAmplitudeMinValue());
				acquiInfoRafale.setTFMAmplitudeMaxValue(rafale.getTFMAmplitudeMaxValue());
				acquiInfoRafale.setTFMAmplitudeRefValue(rafale.getTFMAmplitudeRefValue());
				acquiInfoRafale.setATFMProfileAmplitudeMinValue(rafale.getATFMProfileAmplitudeMinValue());
				acquiInfoRafale.setATFMProfileAmplitudeMaxValue(rafale.getATFMProfileAmplitudeMaxValue());
				acquiInfoRafale.setATFMProfileAmplitudeRefValue(rafale.getATFMProfileAmplitudeRefValue());
			}
			if (rafale.getTypeReglage() == IRafaleAcquiInfo.ETypeReglage.REGLAGE_TFM) {
				acquiInfoRafale.setTfmHeight(rafale.getTFMHeightPt());
				acquiInfoRafale.setTfmWidth(rafale.getTFMWidthPt());
				acquiInfoRafale.setTFMAmplitudeMinValue(rafale.getTFMAmplitudeMinValue());
				acquiInfoRafale.setTFMAmplitudeMaxValue(rafale.getTFMAmplitudeMaxValue());
				acquiInfoRafale.setTFMAmplitudeRefValue(rafale.getTFMAmplitudeRefValue());
			}
			acquiInfoRafale.setNbTirTotal(rafale.getNbTirTotal());
			acquiInfoRafale.setNbVoiesReception(rafale.getNbVoiesReception());
			// The setting type is stored as its enum ordinal, so reordering the ETypeReglage
			// constants would change the stored numbers.
			acquiInfoRafale.setTypeReglage(rafale.getTypeReglage().ordinal());

			for (IPorteAcquiInfo porte : rafale.getPorteAcqui()) {
				PorteAcquiInfo acquiInfoPorte = new PorteAcquiInfo();
				acquiInfoRafale.getPorte().add(acquiInfoPorte);
				acquiInfoPorte.setCompressionFactor(porte.getCompressionFactor());
				acquiInfoPorte.setDistanceHR(porte.hasDistanceHR());
				acquiInfoPorte.setGateId(porte.getGateId());
				acquiInfoPorte.setNbEcho(porte.getNbEcho());
				acquiInfoPorte.setSaveAD(porte.getSaveAD());
				acquiInfoPorte.setSaveAscan(porte.getSaveAscan());
				acquiInfoPorte.setSaveAscanElem(porte.getSaveAscanElem());
				acquiInfoPorte.setSaveTFM(porte.getSaveTFM());
				acquiInfoPorte.setSynchroStart(porte.getSynchroStart());
			}

		}

		return acquiInfo;
	}

	/**
	 * Appends each value in array order, boxed to Double. An empty array adds nothing and a null
	 * array returns at once.
	 */
	private static void fillListD(List<Double> list, double[] tabDouble) {
		if (tabDouble == null) {
			return;
		}

		for (int i = 0; i < tabDouble.length; i++) {
			list.add(tabDouble[i]);
		}
	}

}

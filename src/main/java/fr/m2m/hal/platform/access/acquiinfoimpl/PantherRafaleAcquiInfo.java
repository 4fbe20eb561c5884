/*
 * Adapts one rafale of the JAXB model to IRafaleAcquiInfo. Its gates are wrapped as
 * PantherPorteAcquiInfo, and its scalar fields are read live from the model. The model's field
 * names differ from those of the interface, such as tfmWidth for TFM width in points and
 * waterHeight for the ATFM profile water height. The reverse direction is handled by
 * PantherAcquiInfoCoherency, which writes the amplitude scales on the model.
 */
package fr.m2m.hal.platform.access.acquiinfoimpl;

import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.RafaleAcquiInfo;

/**
 * A rafale of acquiInfo.xml served as an {@link IRafaleAcquiInfo}.
 */
public class PantherRafaleAcquiInfo implements IRafaleAcquiInfo {

	private final RafaleAcquiInfo rafale;

	public PantherRafaleAcquiInfo(RafaleAcquiInfo rafale) {
		this.rafale = rafale;
	}

	@Override
	public IPorteAcquiInfo[] getPorteAcqui() {
		// New gate wrappers are built on each call, in the model's order, and an empty gate list
		// gives an empty array.
		IPorteAcquiInfo[] portes = new IPorteAcquiInfo[rafale.getPorte().size()];
		for (int i = 0; i < portes.length; i++) {
			portes[i] = new PantherPorteAcquiInfo(rafale.getPorte().get(i));
		}
		return portes;
	}

	@Override
	public int getNbVoiesReception() {
		return rafale.getNbVoiesReception();
	}

	@Override
	public int getNbTirTotal() {
		return rafale.getNbTirTotal();
	}

	/**
	 * The file stores the constant's ordinal.
	 */
	@Override
	public ETypeReglage getTypeReglage() {
		// values() is indexed by the stored number, so 0 gives the first constant. A value outside
		// 0 to values().length - 1 throws ArrayIndexOutOfBoundsException. Reordering the enum's
		// constants would change how existing files are read.
		return ETypeReglage.values()[rafale.getTypeReglage()];
	}

	@Override
	public int getTFMWidthPt() {
		// The model's tfmWidth and tfmHeight are returned as the width and height in points.
		return rafale.getTfmWidth();
	}

	@Override
	public int getTFMHeightPt() {
		return rafale.getTfmHeight();
	}

	@Override
	public int getATFMProfileWidthPt() {
		return rafale.getAtfmProfileWidth();
	}

	@Override
	public int getATFMProfileHeightPt() {
		return rafale.getAtfmProfileHeight();
	}

	@Override
	public double getATFMProfileWaterHeight() {
		// The model's waterHeight field is returned as the ATFM profile water height.
		return rafale.getWaterHeight();
	}

	@Override
	public double getTFMAmplitudeMinValue() {
		// The TFM and ATFM amplitude getters read whatever the model holds. After
		// PantherAcquiInfoCoherency has run, they may hold the platform's scales instead of the
		// recorded ones.
		return rafale.getTFMAmplitudeMinValue();
	}

	@Override
	public double getTFMAmplitudeMaxValue() {
		return rafale.getTFMAmplitudeMaxValue();
	}

	@Override
	public double getTFMAmplitudeRefValue() {
		return rafale.getTFMAmplitudeRefValue();
	}

	@Override
	public double getATFMProfileAmplitudeMaxValue() {
		return rafale.getATFMProfileAmplitudeMaxValue();
	}

	@Override
	public double getATFMProfileAmplitudeMinValue() {
		return rafale.getATFMProfileAmplitudeMinValue();
	}

	@Override
	public double getATFMProfileAmplitudeRefValue() {
		return rafale.getATFMProfileAmplitudeRefValue();
	}
}

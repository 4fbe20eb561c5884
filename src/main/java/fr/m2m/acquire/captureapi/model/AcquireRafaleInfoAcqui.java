package fr.m2m.acquire.captureapi.model;

import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;

/**
 * Simple adapter for Capture data <i>RafaleInfo</i>
 */
public class AcquireRafaleInfoAcqui implements IRafaleAcquiInfo {

	private final IM2kData.IRafale rafale;
	private final int dynamiqueAmplitude;

	public AcquireRafaleInfoAcqui(IM2kData.IRafale rafale, int dynamiqueAmplitude) {
		this.rafale = rafale;
		this.dynamiqueAmplitude = dynamiqueAmplitude;
	}

	@Override
	public IPorteAcquiInfo[] getPorteAcqui() {
		IM2kData.IRafale.IParametresGeneraux.IPorte[] portes = rafale.getParametresGeneraux().getPortes();
		IPorteAcquiInfo[] porteAcquiInfos = new IPorteAcquiInfo[portes.length];
		for (int i = 0; i < portes.length; i++) {
			// When compression is active, the factor is 2 to the power tauxRedresse, so
			// tauxRedresse 3 gives 8; otherwise it is 1. Every gate of the rafale gets the same
			// factor. Java uses only the low five bits of an int shift count, so a rate of 32
			// gives 1.
			int compressionFactor = 1;
			if (rafale.getParametresGeneraux().getCompressionActif()) {
				compressionFactor = 1 << rafale.getParametresGeneraux().getTauxRedresse();
			}
			porteAcquiInfos[i] = new AcquirePorteInfoAcqui(portes[i], compressionFactor);
		}
		return porteAcquiInfos;
	}

	/**
	 * No equivalent
	 * 
	 * @return Number of Ascan
	 */
	@Override
	public int getNbVoiesReception() {
		// Only the first shot of the first sequence is read, so that sequence and shot must exist.
		return rafale.getSequences(0).getTirs(0).getNbVoiesReception();
	}

	/**
	 * No equivalent
	 * 
	 * @return nb of shots
	 */
	@Override
	public int getNbTirTotal() {
		return rafale.getNbTirsTotal();
	}

	/**
	 * No equivalent
	 * 
	 * @return equivalent of REGLAGE_ATFM or REGLAGE_TFM
	 */
	@Override
	public ETypeReglage getTypeReglage() {
		// Converts the acquisition setting code into the ETypeReglage constant.
		return ETypeReglage.getTypeFromAcquire(rafale.getParametresGeneraux().getTypeReglage());
	}

	/**
	 * @return width in points of TFM zone
	 */
	@Override
	public int getTFMWidthPt() {
		return rafale.getTFMParam().getZoneWidthPt();
	}

	/**
	 * @return height in points of TFM zone
	 */
	@Override
	public int getTFMHeightPt() {
		return rafale.getTFMParam().getZoneHeightPt();
	}

	/**
	 * @return ATFM profile width in points
	 */
	@Override
	public int getATFMProfileWidthPt() {
		return rafale.getATFMParam().getZoneWidthPt();
	}

	/**
	 * @return ATFM profile height in points
	 */
	@Override
	public int getATFMProfileHeightPt() {
		return rafale.getATFMParam().getZoneHeightPt();
	}

	/**
	 * @return height of water in this shot
	 */
	@Override
	public double getATFMProfileWaterHeight() {
		return rafale.getParametresGeneraux().getHauteurCouplant();
	}

	/**
	 * @return Amplitude value of min of TFM amplitude scale
	 */
	@Override
	public double getTFMAmplitudeMinValue() {
		return rafale.getTFMParam().getAmplitudeRangeMin();
	}

	/**
	 * @return Amplitude value of max of TFM amplitude scale
	 */
	@Override
	public double getTFMAmplitudeMaxValue() {
		return rafale.getTFMParam().getAmplitudeRangeMax();
	}

	/**
	 * @return Amplitude value that match with 100 % of the TFM amplitude scale
	 */
	@Override
	public double getTFMAmplitudeRefValue() {
		// The divider is 2 to the power dynamiqueAmplitude. For example, 4 gives 16, so a max of
		// 1600 yields a reference of 100. Casting to int overflows above 2^30.
		int divider = (int) Math.pow(2, dynamiqueAmplitude);
		return getTFMAmplitudeMaxValue() / divider;
	}

	/**
	 * @return Amplitude value of max of ATFM profile amplitude scale
	 */
	@Override
	public double getATFMProfileAmplitudeMaxValue() {
		return rafale.getATFMParam().getAmplitudeRangeMax();
	}

	/**
	 * @return Amplitude value of min of ATFM profile amplitude scale
	 */
	@Override
	public double getATFMProfileAmplitudeMinValue() {
		return rafale.getATFMParam().getAmplitudeRangeMin();
	}

	/**
	 * @return Amplitude value that match with 100 % of the ATFM profile amplitude scale
	 */
	@Override
	public double getATFMProfileAmplitudeRefValue() {
		// Same rule as the TFM reference, applied to the ATFM profile maximum.
		int divider = (int) Math.pow(2, dynamiqueAmplitude);
		return getATFMProfileAmplitudeMaxValue() / divider;
	}
}

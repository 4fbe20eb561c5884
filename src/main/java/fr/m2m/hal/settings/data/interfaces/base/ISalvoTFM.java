package fr.m2m.hal.settings.data.interfaces.base;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Salve TFM : une image de getPixelXCount() x getPixelYCount() pixels calculée à partir d'une
 * grille de temps de vol (doubles, getTofXCount() x getTofYCount() par tranche).
 */
public interface ISalvoTFM extends ISalvoBase {

	@Override
	ITimeslotTFM getTimeslot(int timeslotIndex);

	int getPixelXCount();

	int getPixelYCount();

	/**
	 * @return true si les A-scans élémentaires (FMC) sont sauvegardés
	 */
	boolean isFMCEnabled();

	/**
	 * @return true si les émissions sont à décimer (mode boost)
	 */
	boolean isBoostEnabled();

	ETfmEnvelopeMode getEnvelopeMode();

	ByteBuffer getTof();

	int getTofXCount();

	int getTofYCount();

	/**
	 * @return une courbe TCG par colonne à partir de getTCGFirstColumn(), ou null
	 */
	List<ITCGCurve> getTCGCurves();

	int getTCGFirstColumn();

	/**
	 * @return le pas de temps des points des courbes TCG
	 */
	double getDt();
}

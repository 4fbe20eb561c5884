/*
 * Read-only view of one rafale. Its gates come from getPorteAcqui, and its setting type decides
 * which TFM or ATFM sizes and amplitude scales below apply.
 */
package fr.m2m.capture.modelacqui;

/**
 * What is recorded for one rafale (salvo): its gates, shots, setting type and TFM/ATFM zones.
 */
public interface IRafaleAcquiInfo {

	/**
	 * Setting type of a rafale. Acquisition info files store it as the constant's ordinal.
	 */
	enum ETypeReglage {
		/**
		 * The stored code is the ordinal, so inserting or reordering constants changes how
		 * existing files are read.
		 */
		REGLAGE_PA,
		REGLAGE_TFM,
		REGLAGE_ATFM;

		/**
		 * The acquisition setting code is the constant's ordinal; a code with no constant gives
		 * REGLAGE_PA.
		 */
		public static ETypeReglage getTypeFromAcquire(int typeReglage) {
			// Scanning values() instead of indexing it means a negative or too large code falls
			// through to the default rather than throwing: 2 gives REGLAGE_ATFM and 7 gives
			// REGLAGE_PA.
			for (ETypeReglage type : values()) {
				if (type.ordinal() == typeReglage) {
					return type;
				}
			}
			return REGLAGE_PA;
		}
	}

	IPorteAcquiInfo[] getPorteAcqui();

	int getNbVoiesReception();

	int getNbTirTotal();

	ETypeReglage getTypeReglage();

	int getTFMWidthPt();

	int getTFMHeightPt();

	int getATFMProfileWidthPt();

	int getATFMProfileHeightPt();

	double getATFMProfileWaterHeight();

	double getTFMAmplitudeMinValue();

	double getTFMAmplitudeMaxValue();

	double getTFMAmplitudeRefValue();

	double getATFMProfileAmplitudeMaxValue();

	double getATFMProfileAmplitudeMinValue();

	double getATFMProfileAmplitudeRefValue();
}

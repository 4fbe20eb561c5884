/*
 * Fills missing amplitude scales in an acquisition info from the platform's properties. The source
 * rafales are read through IAcquiInfo to get each type. The values are read and written on a model
 * built by AcquiInfoBuilder, and the result is wrapped again as a PantherAcquiInfo. The two lists
 * are matched by position, so rafale i of the model must be the one built from rafales[i].
 */
package fr.m2m.hal.platform.access.acquiinfoimpl;

import fr.m2m.acquire.captureapi.model.AcquiInfoBuilder;
import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo.ETypeReglage;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.platform.access.acquimodel.AcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.RafaleAcquiInfo;

/**
 * Brings a recorded acquisition info in line with the platform it is reviewed on.
 */
public final class PantherAcquiInfoCoherency {

	private PantherAcquiInfoCoherency() {
		// Forbid instanciation
	}

	/**
	 * The amplitude scales of TFM images and ATFM profiles are platform properties that a
	 * recording does not always hold. A TFM or ATFM rafale without a TFM scale (min and max both
	 * 0) takes the platform's TFM scale, and an ATFM rafale without a profile scale takes the
	 * platform's ATFM scale. Recorded scales and standard rafales are kept as they are. Without
	 * platform properties, the info is returned as given.
	 *
	 * @return the checked acquisition info
	 */
	public static IAcquiInfo checkModel(IAcquiInfo acquiInfo, IGeneralPlatformProperties properties) {
		// With no properties there is nothing to copy from, and the same object is returned rather
		// than a rebuilt one.
		if (properties == null) {
			return acquiInfo;
		}
		// The type comes from the IAcquiInfo rafales, and the scales are read and set on the built
		// model.
		IRafaleAcquiInfo[] rafales = acquiInfo.getRafales();
		AcquiInfo model = AcquiInfoBuilder.buildAcquiInfo(acquiInfo);
		for (int i = 0; i < rafales.length; i++) {
			RafaleAcquiInfo rafale = model.getRafale().get(i);
			ETypeReglage type = rafales[i].getTypeReglage();
			// Any type other than REGLAGE_PA qualifies here. A scale counts as missing only when
			// both ends are exactly 0: min 0 and max 0 is replaced, while min 0 and max 100 is
			// kept. The reference value is replaced along with the scale and is never tested.
			if (type != ETypeReglage.REGLAGE_PA && rafale.getTFMAmplitudeMinValue() == 0 && rafale.getTFMAmplitudeMaxValue() == 0) {
				IGeneralPlatformProperties.ITFMPlatformProperties tfm = properties.getTFMPlatformProperties();
				rafale.setTFMAmplitudeMinValue(tfm.getTFMAmplitudeMinValue());
				rafale.setTFMAmplitudeMaxValue(tfm.getTFMAmplitudeMaxValue());
				rafale.setTFMAmplitudeRefValue(tfm.getTFMAmplitudeRefValue());
			}
			// This test is independent of the TFM one above, so an ATFM rafale with neither scale
			// gets both filled.
			if (type == ETypeReglage.REGLAGE_ATFM && rafale.getATFMProfileAmplitudeMinValue() == 0 && rafale.getATFMProfileAmplitudeMaxValue() == 0) {
				IGeneralPlatformProperties.IATFMPlatformProperties atfm = properties.getAtfmPlatformProperties();
				rafale.setATFMProfileAmplitudeMinValue(atfm.getATFMAmplitudeMinValue());
				rafale.setATFMProfileAmplitudeMaxValue(atfm.getATFMAmplitudeMaxValue());
				rafale.setATFMProfileAmplitudeRefValue(atfm.getATFMAmplitudeRefValue());
			}
		}
		// A new wrapper is always returned, even when no rafale needed a change.
		return new PantherAcquiInfo(model);
	}
}

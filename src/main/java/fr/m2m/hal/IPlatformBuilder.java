package fr.m2m.hal;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;

/**
 * What the host loads to build a platform: a connected one, or frame services to review files.
 */
public interface IPlatformBuilder {

	/**
	 * @param fileConf the HAL root
	 * @param profilGage the host's profile
	 * @param fileConfExtraAxis the temp root
	 * @param casePlatform the platform kind asked for
	 * @param muxUS the multiplexer asked for
	 * @param optHelper told when the creation begins and ends
	 * @return the platform, or null on hardware this builder does not serve
	 */
	IPlatform createPlatform(File fileConf, File profilGage, File fileConfExtraAxis, EnumPlatform casePlatform,
			EnumMuxUS muxUS, Optional<IPlatformUiHelper> optHelper);

	/**
	 * @return the frame services of that platform kind, with no device, or null for another kind
	 */
	IPlatformFrameServices createPlatformForReviewOnly(EnumPlatform casePlatform);
}

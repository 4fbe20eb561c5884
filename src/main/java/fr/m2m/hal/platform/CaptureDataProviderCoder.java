/*
 * Variant of the capture provider that does not use the FIFOs. Its lock methods only initialize
 * the coder frame info and extractor once and always return true, and its unlock methods do
 * nothing. getNbReadableCell reports one readable cell while started. stop shuts the extractor
 * down and clears isInit, so the next lock reinitializes.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IFrame;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.platform.access.PantherFrameExtractorCoder;
import fr.m2m.hal.platform.access.PantherFrameInfoCoder;

public class CaptureDataProviderCoder extends CaptureDataProvider {

	// Frame

	public PantherFrameInfoCoder frameInfoCoder = new PantherFrameInfoCoder();
	public PantherFrameExtractorCoder frameExtractorCoder = new PantherFrameExtractorCoder();


	/**
	 * Constructor
	 */
	public CaptureDataProviderCoder() {
	}


	/**
	 * @return the frameInfo
	 *
	 * @see fr.m2m.hal.platform.CaptureDataProvider#getFrameInfo()
	 */
	@Override
	public IFrameInfo getFrameInfo() {
		return frameInfoCoder;
	}


	/**
	 * @return the frameInfo
	 *
	 * @see fr.m2m.hal.platform.CaptureDataProvider#getFrame()
	 */
	@Override
	public IFrame getFrame() {
		return frameInfoCoder;
	}


	/**
	 * @return the frame extractor
	 *
	 * @see fr.m2m.hal.platform.CaptureDataProvider#getFrameExtractor()
	 */
	@Override
	public IFrameExtractor getFrameExtractor() {
		return frameExtractorCoder;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.platform.CaptureDataProvider#lockVizualisationFrame()
	 */
	@Override
	public boolean lockVizualisationFrame() {
		// Initialization runs once until stop clears isInit, outside any monitor; it returns true
		// even when nothing is fetched.
		if (!isInit) {
			isInit = true;

			frameInfoCoder.init(engine, platform);
			frameExtractorCoder.init(platform);
		}
		return true;
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.platform.CaptureDataProvider#lockLossLessFrame()
	 */
	@Override
	public boolean lockLossLessFrame() {
		if (!isInit) {
			isInit = true;

			frameInfoCoder.init(engine, platform);

			frameExtractorCoder.init(platform);
		}
		return true;
	}


	/**
	 * @see fr.m2m.hal.platform.CaptureDataProvider#unlockLossLessFrame()
	 */
	@Override
	public void unlockLossLessFrame() {
	}

	private boolean isStarted = false;


	/**
	 * @see fr.m2m.hal.platform.CaptureDataProvider#start()
	 */
	@Override
	public void start() {
		super.start();

		// Set only after super.start returns, so getNbReadableCell reports no cell until the
		// thread is started.
		isStarted = true;
	}


	/**
	 * @see fr.m2m.multi2000.sequencer.DataUserThread#stop()
	 */
	@Override
	public void stop() {
		isStarted = false;

		// The extractor is stopped before the thread, and isInit is cleared last, so the next lock
		// reinitializes both frame objects.
		frameExtractorCoder.stop();

		super.stop();

		isInit = false;
	}


	/**
	 * @see fr.m2m.hal.platform.CaptureDataProvider#unlockVizualisationFrame()
	 */
	@Override
	public void unlockVizualisationFrame() {
	}


	/**
	 * @return
	 *
	 * @see fr.m2m.hal.platform.CaptureDataProvider#getNbReadableCell()
	 */
	@Override
	public int getNbReadableCell() {
		// A constant 1 while started tells callers a frame is always available.
		if (isStarted) {
			return 1;
		}

		return 0;
	}
}

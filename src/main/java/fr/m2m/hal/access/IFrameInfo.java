/*
 * Each kind of frame part follows the same pattern. has...(salvoIndex, dataId) tells whether a
 * gate records it, then get...Address and get...Size locate it in frame frameIndex for
 * IFrameAccess.readFramePart and an IFrameExtractor. Addresses are longs and sizes ints.
 * Shot-level parts also take a shot index, and per-channel parts a channel index as well.
 */
package fr.m2m.hal.access;

import java.util.Set;

/**
 * Layout of a frame: its salvos, shots and data ids, and the address and size of each part in the
 * frame. A salvo's data id names one gate (or one TFM/ATFM image).
 */
public interface IFrameInfo {

	Set<Integer> getSalvoIds();

	/**
	 * Counts the shots that bound the shotIndex of the shot-level getters below.
	 */
	int getShotCount(int salvoIndex);

	Set<Integer> getDataIds(int salvoIndex);

	/**
	 * The trigger part depends on the frame alone, with no salvo or gate.
	 */
	long getTriggerAddress(int frameIndex);

	int getTriggerSize(int frameIndex);

	boolean hasSignalData(int salvoIndex, int dataId);

	/**
	 * Signal addresses take a complementaryIndex besides the shot index.
	 */
	long getSignalDataAddress(int frameIndex, int salvoIndex, int dataId, int complementaryIndex, int shotIndex);

	int getSignalDataSize(int frameIndex, int salvoIndex, int dataId, int complementaryIndex, int shotIndex);

	boolean hasPeakData(int salvoIndex, int dataId);

	/**
	 * Peak parts are located per shot; the peak echo, image, H, V and profile parts below are
	 * located per gate only.
	 */
	long getPeakDataAddress(int frameIndex, int salvoIndex, int dataId, int shotIndex);

	int getPeakDataSize(int frameIndex, int salvoIndex, int dataId, int shotIndex);

	boolean hasPeakEchoData(int salvoIndex, int dataId);

	long getPeakEchoDataAddress(int frameIndex, int salvoIndex, int dataId);

	int getPeakEchoDataSize(int frameIndex, int salvoIndex, int dataId);

	boolean hasImageData(int salvoIndex, int dataId);

	long getImageDataAddress(int frameIndex, int salvoIndex, int dataId);

	int getImageDataSize(int frameIndex, int salvoIndex, int dataId);

	boolean hasHEchoData(int salvoIndex, int dataId);

	long getHEchoDataAddress(int frameIndex, int salvoIndex, int dataId);

	int getHEchoDataSize(int frameIndex, int salvoIndex, int dataId);

	boolean hasVEchoData(int salvoIndex, int dataId);

	long getVEchoDataAddress(int frameIndex, int salvoIndex, int dataId);

	int getVEchoDataSize(int frameIndex, int salvoIndex, int dataId);

	boolean hasProfileData(int salvoIndex, int dataId);

	long getProfileDataAddress(int frameIndex, int salvoIndex, int dataId);

	int getProfileDataSize(int frameIndex, int salvoIndex, int dataId);

	/**
	 * Whether the gate saves each reception channel's A-scan (FMC).
	 */
	boolean hasChannelData(int salvoIndex, int dataId);

	/**
	 * The channel count is asked per frame, not fixed per salvo.
	 */
	int getChannelCount(int frameIndex, int salvoIndex, int dataId);

	/**
	 * Adds a channel index, bounded by getChannelCount for the same frame, salvo and gate.
	 */
	long getChannelDataAddress(int frameIndex, int salvoIndex, int dataId, int shotIndex, int channelIndex);

	int getChannelDataSize(int frameIndex, int salvoIndex, int dataId, int shotIndex, int channelIndex);

	/**
	 * Read per salvo, unlike the platform-wide scales of IGeneralPlatformProperties.
	 */
	double getTFMAmplitudeMaxValue(int salvoIndex);

	double getATFMProfileAmplitudeMaxValue(int salvoIndex);
}

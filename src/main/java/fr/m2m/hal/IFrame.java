package fr.m2m.hal;

/**
 * A frame locked in the acquisition engine and handed to the host. Its content is described by
 * the frame info ({@link fr.m2m.hal.access.IFrameInfo}) and decoded by the frame extractor.
 */
public interface IFrame {
}

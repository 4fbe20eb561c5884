/*
 * Stand-in for the device interface's TFM modes (fr.multi2000 driver stack, not available here):
 * how a range computes its TFM image, full reception on every channel.
 */
package fr.multi2000.deviceinterface;

public enum ETFMMode {
	TFM_FULL_RECEPT, ATFM_FULL_RECEPT
}

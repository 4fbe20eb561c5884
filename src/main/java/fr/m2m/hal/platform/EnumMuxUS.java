/*
 * Lists the multiplexers that HwIdentification parses by constant name from its property.
 */
package fr.m2m.hal.platform;

/**
 * The ultrasonic multiplexers, named active channels x elements. MUX_AUTO takes the one that the
 * hardware identification names.
 */
public enum EnumMuxUS {
	MUX_AUTO,
	MUX_16x64,
	MUX_32x128,
	MUX_64x64,
	MUX_64x128,
	MUX_64x256,
	MUX_128x128,
	MUX_128x256,
	MUX_256x256
}

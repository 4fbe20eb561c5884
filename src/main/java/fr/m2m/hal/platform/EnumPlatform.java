/*
 * Lists the values that choose which platform is built.
 */
package fr.m2m.hal.platform;

/**
 * The platform kinds a builder can be asked for: a real Panther, its emulation, or the first that
 * answers.
 */
public enum EnumPlatform {
	AUTO,
	PANTHER,
	PANTHER_EMU
}

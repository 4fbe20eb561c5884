/*
 * Categories passed to IPlatform's firmware selection and per-category lookups.
 */
package fr.m2m.hal.fw;

/**
 * The firmware categories a platform can run.
 */
public enum EnumFirmwareCategory {
	STANDARD,
	TFM,
	TFM_HR,
	ATFM
}

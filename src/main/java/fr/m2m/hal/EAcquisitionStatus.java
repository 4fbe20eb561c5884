/*
 * Value returned by IAcquisitionEngine.checkAcquisitionStatus; NO_ERROR is its only constant.
 */
package fr.m2m.hal;

/**
 * The state an acquisition engine reports of its acquisition.
 */
public enum EAcquisitionStatus {
	NO_ERROR
}

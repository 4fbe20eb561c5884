/*
 * Modes passed to IAcquisitionEngine.start and reported back by getCurrentMode.
 */
package fr.m2m.hal;

/**
 * Mode d'une acquisition : visualisation seule, ou enregistrement des trames.
 */
public enum EAcquisitionMode {
	VISUALIZATION, VISUALIZATION_WITH_LOSSLESS, RECORDING, RECORDING_SNAPSHOT, RECORDING_PAUSED
}

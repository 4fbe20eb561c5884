package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

/**
 * Réglages ATFM : une salve unique, toutes les voies actives émises et reçues, une image de l'eau
 * et une image du matériau. Temps en µs, fréquences en MHz, longueurs en mm, angles en degrés.
 */
public interface IFullSettingsDataATFM extends IFullSettingsData {

	double getPRF();

	ITransducerEmission getTransducerEmission();

	ITransducerReception getTransducerReception();

	double getSamplingDepth();

	double getAnalogicGainOnElementaryChannel();

	double getFirstNumericGainOnSum();

	double getSecondNumericGainOnSum();

	/**
	 * @return la zone imagée dans le matériau, obligatoire pour configurer
	 */
	IATFMZone getMaterialZone();

	/**
	 * @return la zone imagée dans l'eau, où le profil de la surface est cherché
	 */
	IATFMZone getWaterZone();

	double getTransducerPitch();

	double getTransducerTilt();

	double getNumericGainOnSumOfProfil();

	int getProfilerPolynomeOrder();

	double getProfilerPolynomRange();

	double getProfilerAmplitudeThreshold();
}

package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Tir d'une salve TFM : index des grilles de temps de vol de l'émission et de chaque réception.
 */
public interface ITimeslotTFM extends ITimeslotBase {

	int getEmissionTofGridIndex();

	int getReceptionTofGridIndex(int channel);
}

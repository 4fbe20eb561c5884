package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Codeurs branchés sur les entrées de l'appareil.
 */
public interface ICoder {

	ICoderInput getCoderInput(ECoderInput input);
}

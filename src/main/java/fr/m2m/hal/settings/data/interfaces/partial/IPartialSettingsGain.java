/*
 * Replaces the three gains and the per-timeslot gain array of the salvo at getSalvoIdx, mirroring
 * ISalvoBase's gain getters.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * New gains of a salvo.
 */
public interface IPartialSettingsGain extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	double getAnalogicGainOnElementaryChannel();

	double getFirstNumericGainOnSum();

	double getSecondNumericGainOnSum();

	/**
	 * @return one digital gain per timeslot
	 */
	double[] getBeamBalancingGain();
}

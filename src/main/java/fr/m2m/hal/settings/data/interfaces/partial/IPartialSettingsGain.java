package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * Nouveaux gains d'une salve.
 */
public interface IPartialSettingsGain extends IPartialSettingsGeneratorData {

	int getSalvoIdx();

	double getAnalogicGainOnElementaryChannel();

	double getFirstNumericGainOnSum();

	double getSecondNumericGainOnSum();

	/**
	 * @return un gain numérique par timeslot
	 */
	double[] getBeamBalancingGain();
}

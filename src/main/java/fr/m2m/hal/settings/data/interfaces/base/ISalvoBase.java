package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Salve : une suite de tirs (timeslots) partageant numérisation, gains et émission. Temps en µs,
 * fréquences en MHz.
 */
public interface ISalvoBase {

	int getTimeslotCount();

	ITimeslotBase getTimeslot(int timeslotIndex);

	double getPRF();

	double getSamplingDelay();

	double getSamplingDelayOffset();

	double getSamplingDepth();

	ITransducerEmission getTransducerEmission();

	ITransducerReception getTransducerReception();

	double getAnalogicGainOnElementaryChannel();

	double getFirstNumericGainOnSum();

	double getSecondNumericGainOnSum();

	/**
	 * @return un gain numérique par timeslot
	 */
	double[] getBeamBalancingGains();

	IFIR getFIR();
}

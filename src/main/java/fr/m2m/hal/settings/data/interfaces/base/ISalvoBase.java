/*
 * Shared by the gated ISalvo and by ISalvoTFM, which narrows getTimeslot to ITimeslotTFM. Sampling
 * delay and its offset are separate values; IPartialSettingsSampling changes only the offset.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Salvo: a sequence of shots (timeslots) sharing digitisation, gains and emission. Times in µs,
 * frequencies in MHz.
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
	 * @return one digital gain per timeslot
	 */
	double[] getBeamBalancingGains();

	IFIR getFIR();
}

package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Émission : tension en V, largeur d'impulsion en ns.
 */
public interface ITransducerEmission {

	double getPulseTension();

	double getPulseWidth();

	/**
	 * @return la pastille physique de la voie
	 */
	int getChannelMapping(int channel);
}

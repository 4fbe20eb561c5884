/*
 * Recording flags and counts of one gate, reached through IRafaleAcquiInfo.getPorteAcqui() and
 * tied to its capture id by getGateId.
 */
package fr.m2m.capture.modelacqui;

/**
 * What is recorded for one gate (porte) of a rafale.
 */
public interface IPorteAcquiInfo {

	boolean hasDistanceHR();

	boolean getSaveAscan();

	boolean getSaveAD();

	boolean getSaveTFM();

	boolean getSaveAscanElem();

	int getSynchroStart();

	int getNbEcho();

	int getCompressionFactor();

	int getGateId();
}

/*
 * Pairs a channel index with an element index. Probe.setEqualTo copies both through these
 * accessors.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Link between a probe element and the device channel (voie) wired to it.
 */
public class Voie {

	private int indiceVoie;
	private int indiceElem;

	public int getIndiceVoie() {
		return indiceVoie;
	}

	public void setIndiceVoie(int indiceVoie) {
		this.indiceVoie = indiceVoie;
	}

	public int getIndiceElem() {
		return indiceElem;
	}

	public void setIndiceElem(int indiceElem) {
		this.indiceElem = indiceElem;
	}
}

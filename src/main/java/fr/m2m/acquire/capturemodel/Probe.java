/*
 * Holds a probe's channel links, dicing and balancing. setEqualTo copies all three from another
 * probe by building new objects through the factory.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Probe of a transducer: its element dicing, its element balancing and the channels (voies)
 * wired to its elements.
 */
public class Probe {

	private Voie[] voies;
	private ElementDicing elementDicing;
	private ElementBalancing elementBalancing;

	public Voie[] getVoies() {
		return voies;
	}

	/**
	 * Keeps the caller's array. Use setEqualTo to get independent voies.
	 */
	public void setVoies(Voie[] voies) {
		this.voies = voies;
	}

	public ElementDicing getElementDicing() {
		return elementDicing;
	}

	public void setElementDicing(ElementDicing elementDicing) {
		this.elementDicing = elementDicing;
	}

	public void setElementBalancing(ElementBalancing elementBalancing) {
		this.elementBalancing = elementBalancing;
	}

	/**
	 * Makes this probe a deep copy of the given one: its voies, dicing and balancing are new
	 * objects, so changing them leaves the given probe untouched.
	 */
	public void setEqualTo(Probe probe) {
		// Each field is cleared first, so a source without voies, dicing or balancing leaves this
		// probe without them too, instead of keeping stale ones.
		voies = null;
		if (probe.voies != null) {
			voies = new Voie[probe.voies.length];
			for (int i = 0; i < voies.length; i++) {
				// A fresh Voie per slot copies both indexes. A null slot in the source throws
				// here.
				voies[i] = CapturemodelFactory.createVoie();
				voies[i].setIndiceVoie(probe.voies[i].getIndiceVoie());
				voies[i].setIndiceElem(probe.voies[i].getIndiceElem());
			}
		}
		elementDicing = null;
		// ElementDicing.setEqualTo copies the shape objects too, so no dicing part stays shared
		// with the source.
		if (probe.elementDicing != null) {
			elementDicing = CapturemodelFactory.createElementDicing();
			elementDicing.setEqualTo(probe.elementDicing);
		}
		elementBalancing = null;
		if (probe.elementBalancing != null) {
			elementBalancing = CapturemodelFactory.createElementBalancing();
			elementBalancing.setEqualTo(probe.elementBalancing);
		}
	}
}

/*
 * Collects the specimen plus the transducers and salvo sweeps built for an acquisition, keeping
 * each list in insertion order.
 */
package fr.m2m.acquire.capturemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Capture model of an acquisition: the specimen, then one transducer and one salvo sweep per
 * rafale, in rafale order.
 */
public class CaptureModel {

	private Specimen specimen;
	/**
	 * The lists only grow. The getters return fresh arrays, so callers can change the lists only
	 * through the add methods, although the elements themselves are shared.
	 */
	private final List<Transducer> transducers = new ArrayList<Transducer>();
	private final List<SalvoSweep> salvoSweeps = new ArrayList<SalvoSweep>();

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}

	public Transducer[] getTransducers() {
		return transducers.toArray(new Transducer[transducers.size()]);
	}

	/**
	 * Nothing here keeps the transducer and sweep lists the same length. Callers must add one of
	 * each per rafale, in rafale order, for the indexes to line up.
	 */
	public void addTransducers(Transducer transducer) {
		transducers.add(transducer);
	}

	public SalvoSweep[] getSalvoSweeps() {
		return salvoSweeps.toArray(new SalvoSweep[salvoSweeps.size()]);
	}

	public void addSalvoSweeps(SalvoSweep salvoSweep) {
		salvoSweeps.add(salvoSweep);
	}
}

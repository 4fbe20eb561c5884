/*
 * Holds a salvo's transducer: its name, frequency, reference code, wedge and an ordered list of
 * probes.
 */
package fr.m2m.acquire.capturemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Transducer of one salvo: its wedge and its probes (two for a dual-element probe).
 */
public class Transducer {

	private String name;
	/** Central frequency */
	private double frequency;
	/** Reference point: 0 front of probe, 1 back of probe, 2 impact point */
	private int reference;
	private Wedge wedge;
	/**
	 * The probe list only grows. getProbes() returns a fresh array, while getProbes(int) throws
	 * past the end, for example index 1 on a transducer with a single probe.
	 */
	private final List<Probe> probes = new ArrayList<Probe>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getFrequency() {
		return frequency;
	}

	public void setFrequency(double frequency) {
		this.frequency = frequency;
	}

	public int getReference() {
		return reference;
	}

	public void setReference(int reference) {
		this.reference = reference;
	}

	public Wedge getWedge() {
		return wedge;
	}

	public void setWedge(Wedge wedge) {
		this.wedge = wedge;
	}

	public Probe getProbes(int i) {
		return probes.get(i);
	}

	public Probe[] getProbes() {
		return probes.toArray(new Probe[probes.size()]);
	}

	/**
	 * Order matters: the first probe added becomes getProbes(0).
	 */
	public void addProbes(Probe probe) {
		probes.add(probe);
	}
}

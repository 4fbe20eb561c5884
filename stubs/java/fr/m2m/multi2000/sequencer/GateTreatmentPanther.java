/*
 * Stand-in for the Panther gate treatment of the acquisition engine (fr.m2m.multi2000 library, not
 * available here). For each shot of a trigger, in the gates' order, each gate firing on the shot
 * adds, from its window (start and width points of that shot, in samples after compression): its
 * A-scan (block 5) if it saves A-scans; one elementary A-scan (block 6) per reception channel of
 * the shot if it saves them (in the setting mode only the channels whose saveEnables flag is set);
 * its peak if it saves peaks: the largest amplitude in the window and its sample index from the
 * digitisation start, or amplitude 2 (not detected) when it stays below the gate's height.
 */
package fr.m2m.multi2000.sequencer;

import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.multi2000.deviceextend.MS8UsMDeviceEx;
import fr.multi2000.deviceextend.PantherDevice;

import java.nio.ByteBuffer;

public class GateTreatmentPanther implements IGateTreatment {

	private final GateImplEx[] gates;
	private final boolean[][] saveEnables;
	private final boolean acquiMode;
	private final int[] longueurNumerisationPoint;
	private MS8UsMDeviceEx[] appareils;

	/**
	 * The parameters the plug-in gives null are not used by the emulation.
	 *
	 * @param saveEnables the elementary channels to save, per shot, in the setting mode
	 * @param acquiMode true out of the setting mode
	 * @param longueurNumerisationPoint the samples of each shot
	 */
	public GateTreatmentPanther(GateImplEx[] gates, boolean[][] saveEnables, Object dacs, Object seuils, boolean acquiMode,
			int[] longueurNumerisationPoint, Object listener) {
		this.gates = gates;
		this.saveEnables = saveEnables;
		this.acquiMode = acquiMode;
		this.longueurNumerisationPoint = longueurNumerisationPoint;
	}

	@Override
	public void setAppareilUS(MS8UsMDeviceEx[] appareils) {
		this.appareils = appareils;
	}

	@Override
	public void process(Sequencer.Frame frame) {
		for (int tir = 0; tir < frame.signaux.length; tir++) {
			for (GateImplEx gate : gates) {
				int rang = rang(gate.getIndicePhysicalShots(), tir);
				if (rang < 0)
					continue;
				int longueur = Math.min(longueurNumerisationPoint[tir], frame.signaux[tir].length);
				int start = Math.max(0, Math.min(gate.getStartPoints()[rang], longueur));
				int end = Math.max(start, Math.min(start + gate.getWidthPoints()[rang], longueur));
				if (gate.getSaveAscan())
					frame.addData(tir, 5, ascan(frame.signaux[tir], start, end, 1));
				if (gate.getSaveElem()) {
					int nbVoies = ((PantherDevice) appareils[0]).getNbVoiesReception(tir);
					for (int voie = 0; voie < nbVoies; voie++)
						if (acquiMode || saveEnables == null || (voie < saveEnables[tir].length && saveEnables[tir][voie]))
							frame.addData(tir, 6, ascan(frame.signaux[tir], start, end, nbVoies));
				}
				if (gate.getSaveAD())
					frame.addAD(tir, peak(frame.signaux[tir], start, end, gate.getHeightBins()[rang]));
			}
		}
	}

	private static int rang(int[] tirs, int tir) {
		for (int i = 0; tirs != null && i < tirs.length; i++)
			if (tirs[i] == tir)
				return i;
		return -1;
	}

	/**
	 * @return the window of the signal, divided among nbVoies channels
	 */
	private static ByteBuffer ascan(short[] signal, int start, int end, int nbVoies) {
		ByteBuffer ascan = Sequencer.Frame.allocate(2 * (end - start));
		for (int k = start; k < end; k++)
			ascan.putShort(2 * (k - start), (short) (signal[k] / nbVoies));
		return ascan;
	}

	private static ByteBuffer peak(short[] signal, int start, int end, int hauteur) {
		int max = -1;
		for (int k = start; k < end; k++)
			if (max < 0 || Math.abs(signal[k]) > Math.abs(signal[max]))
				max = k;
		ByteBuffer peak = Sequencer.Frame.allocate(4);
		boolean detected = max >= 0 && Math.abs(signal[max]) >= Math.abs(hauteur);
		peak.putShort(0, (short) (detected ? Math.abs(signal[max]) : 2));
		peak.putShort(2, (short) (detected ? max : 0));
		return peak;
	}
}

/*
 * Adapts one gate of the JAXB model to IPorteAcquiInfo. Every getter reads the model live, and
 * nothing is copied or checked.
 */
package fr.m2m.hal.platform.access.acquiinfoimpl;

import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.PorteAcquiInfo;

/**
 * A gate of acquiInfo.xml served as an {@link IPorteAcquiInfo}.
 */
public class PantherPorteAcquiInfo implements IPorteAcquiInfo {

	private final PorteAcquiInfo porte;

	public PantherPorteAcquiInfo(PorteAcquiInfo porte) {
		this.porte = porte;
	}

	@Override
	public boolean hasDistanceHR() {
		// The model's boolean accessors use the is prefix. Here isDistanceHR answers
		// hasDistanceHR, and the isSave flags answer the getSave getters.
		return porte.isDistanceHR();
	}

	@Override
	public boolean getSaveAscan() {
		return porte.isSaveAscan();
	}

	@Override
	public boolean getSaveAD() {
		return porte.isSaveAD();
	}

	@Override
	public boolean getSaveTFM() {
		return porte.isSaveTFM();
	}

	@Override
	public boolean getSaveAscanElem() {
		return porte.isSaveAscanElem();
	}

	@Override
	public int getSynchroStart() {
		return porte.getSynchroStart();
	}

	@Override
	public int getNbEcho() {
		return porte.getNbEcho();
	}

	/**
	 * The decimation factor of the gate's recorded samples and peak indexes.
	 */
	@Override
	public int getCompressionFactor() {
		// The value is passed through unchanged. Callers apply the decimation themselves.
		return porte.getCompressionFactor();
	}

	@Override
	public int getGateId() {
		return porte.getGateId();
	}
}

package fr.m2m.acquire.captureapi.model;

import fr.m2m.capture.modelacqui.IPorteAcquiInfo;

/**
 * Simple adapter for Capture data <i>RafaleInfo.PorteAcquiInfo</i>
 */
public class AcquirePorteInfoAcqui implements IPorteAcquiInfo {

	private final IM2kData.IRafale.IParametresGeneraux.IPorte porte;
	/**
	 * Returned as given. The caller works out the factor; this class never computes it.
	 */
	private final int compressionFactor;

	/**
	 * 
	 * @param porte porte
	 * @param compressionFactor compressionFactor
	 */
	public AcquirePorteInfoAcqui(IM2kData.IRafale.IParametresGeneraux.IPorte porte, int compressionFactor) {
		this.porte = porte;
		this.compressionFactor = compressionFactor;
	}

	/**
	 * Without an explicit factor, the gate reports a compression factor of 1.
	 */
	public AcquirePorteInfoAcqui(IM2kData.IRafale.IParametresGeneraux.IPorte porte) {
		this.porte = porte;
		this.compressionFactor = 1;
	}

	@Override
	public boolean hasDistanceHR() {
		// With no HR distance mode entries this returns false, instead of looking up the entry for
		// the gate mode.
		if (porte.getDistanceModeHRsLength() > 0) {
			return porte.getDistanceModeHRs(porte.getMode());
		} else {
			return false;
		}
	}

	/**
	 * No equivalent
	 * 
	 * @return <tt>true</tt> if save Ascan, <tt>false</tt> if not
	 */
	@Override
	public boolean getSaveAscan() {
		return porte.getSaveAscan();
	}

	/**
	 * No equivalent
	 * 
	 * @return <tt>true</tt> if save AD data, <tt>false</tt> if not
	 */
	@Override
	public boolean getSaveAD() {
		return porte.getSaveAD();
	}

	/**
	 * No equivalent
	 * 
	 * @return <tt>true</tt> if save TFM data, <tt>false</tt> if not
	 */
	@Override
	public boolean getSaveTFM() {
		return porte.getSaveTfm();
	}

	/**
	 * No equivalent
	 * 
	 * @return <tt>true</tt> if save AscanElem data, <tt>false</tt> if not
	 */
	@Override
	public boolean getSaveAscanElem() {
		return porte.getSaveVoiesElem();
	}

	/**
	 * No equivalent
	 * 
	 * @return Synchro Start
	 */
	@Override
	public int getSynchroStart() {
		return porte.getSynchroStart();
	}

	/**
	 * No equivalent
	 * 
	 * @return number of echos
	 */
	@Override
	public int getNbEcho() {
		return porte.getNbEcho();
	}

	/**
	 * {@inheritDoc} Note that <tt>compressionFactor</tt> is <tt>1</tt> unless given at construction.
	 */
	@Override
	public int getCompressionFactor() {
		return compressionFactor;
	}

	/**
	 * {@inheritDoc} Note that <tt>gateId</tt> data is set to value of <tt>RafaleInfoPorteAcquiInfo.index </tt>.
	 */
	@Override
	public int getGateId() {
		return porte.getIndex();
	}

}

/*
 * Holds one salvo's sweep in tagged form: type says which sweep field to read, next to the wave
 * type, the TFM mode and an optional TOFD setting. Setting type neither creates nor clears any
 * sweep object, so fields for other types may still be set.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Sweep of one salvo (rafale). The type tells which sweep is set: 0 sectorial, 1 linear,
 * 2 compound, 3 custom, -1 monoelement (a linear sweep fixed on element 0).
 */
public class SalvoSweep {

	/**
	 * Stored unchecked, so any int is accepted, including values outside the listed codes.
	 */
	private int type;
	/** 0 for longitudinal waves, 1 for shear waves */
	private int waveType;
	/** TFM reconstruction mode code, 0 when the salvo is not a TFM one */
	private int modeTFM;
	/**
	 * All four sweep fields can be set at once, so readers should choose the one to read by type.
	 */
	private LinearSweep linearSweep;
	private SectorialSweep sectorialSweep;
	private CompoundSweep compoundSweep;
	private CustomSweep customSweep;
	/**
	 * This setting is independent of the type tag. It can be present whatever sweep is chosen, and
	 * it stays null when never set.
	 */
	private TofdSetting tofdSetting;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWaveType() {
		return waveType;
	}

	public void setWaveType(int waveType) {
		this.waveType = waveType;
	}

	public int getModeTFM() {
		return modeTFM;
	}

	public void setModeTFM(int modeTFM) {
		this.modeTFM = modeTFM;
	}

	public LinearSweep getLinearSweep() {
		return linearSweep;
	}

	public void setLinearSweep(LinearSweep linearSweep) {
		this.linearSweep = linearSweep;
	}

	public SectorialSweep getSectorialSweep() {
		return sectorialSweep;
	}

	public void setSectorialSweep(SectorialSweep sectorialSweep) {
		this.sectorialSweep = sectorialSweep;
	}

	public CompoundSweep getCompoundSweep() {
		return compoundSweep;
	}

	public void setCompoundSweep(CompoundSweep compoundSweep) {
		this.compoundSweep = compoundSweep;
	}

	public CustomSweep getCustomSweep() {
		return customSweep;
	}

	public void setCustomSweep(CustomSweep customSweep) {
		this.customSweep = customSweep;
	}

	public TofdSetting getTofdSetting() {
		return tofdSetting;
	}

	public void setTofdSetting(TofdSetting tofdSetting) {
		this.tofdSetting = tofdSetting;
	}
}

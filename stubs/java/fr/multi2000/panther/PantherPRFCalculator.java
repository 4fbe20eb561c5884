/*
 * Stand-in for the Panther driver's PRF calculator (fr.multi2000 driver stack, not available
 * here). A shot lasts its pulse, its largest emission and reception delays and its digitisation
 * window (delay then length); the salvo's PRF max is the inverse of its longest shot, bounded by
 * the device's maximum shot frequency.
 */
package fr.multi2000.panther;

import fr.m2m.settingsstruct.impl.SalvoStructBase;
import fr.m2m.settingsstruct.impl.SettingsStructBase;
import fr.multi2000.deviceextend.PantherDevice;

public class PantherPRFCalculator {

	private final PantherDevice device;
	private double frequenceMax;

	public PantherPRFCalculator(PantherDevice device) {
		this.device = device;
	}

	/**
	 * Reads the device's maximum shot frequency again for the settings to compute.
	 */
	public void initCalculator(SettingsStructBase settings) {
		frequenceMax = device.getFrequenceMax();
	}

	/**
	 * @return the salvo's maximum shot frequency in Hz. A salvo of 100 ns pulse, no delays, digitised
	 *         90 µs from 10 µs, lasts 100.1 µs: 9990 Hz, under the device's bound.
	 */
	public double computePRFMax(SettingsStructBase settings, int salvoIndex) {
		SalvoStructBase salvo = settings.getSalvo(salvoIndex);
		double delayMax = 0;
		for (int i = 0; i < salvo.getShotCount(); i++)
			delayMax = Math.max(delayMax, salvo.getShots(i).getTransmissionDelayMax() + salvo.getShots(i).getReceptionDelayMax());
		double shotDuration = salvo.getPulseWidth() / 1000.0 + delayMax + salvo.getDigitDelay() + salvo.getDigitLength();
		return Math.min(frequenceMax, 1e6 / shotDuration);
	}
}

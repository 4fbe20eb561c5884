/*
 * Stand-in for the settings structures library (fr.m2m.settingsstruct, not available here): the
 * device-side description of a sequence, one SalvoStructBase per salvo.
 */
package fr.m2m.settingsstruct.impl;

import java.util.ArrayList;
import java.util.List;

public class SettingsStructBase {

	private final List<SalvoStructBase> salvos = new ArrayList<SalvoStructBase>();

	public void addSalvo(SalvoStructBase salvo) {
		salvos.add(salvo);
	}

	public SalvoStructBase getSalvo(int salvoIndex) {
		return salvos.get(salvoIndex);
	}
}

/*
 * Adds gates and the signal type to the settings shared by every salvo.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

/**
 * Multi-element salvo with gates.
 */
public interface ISalvo extends ISalvoBase {

	List<IGate> getGates();

	ESignalType getSignalType();
}

package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

/**
 * Salve multi-éléments à portes.
 */
public interface ISalvo extends ISalvoBase {

	List<IGate> getGates();

	ESignalType getSignalType();
}

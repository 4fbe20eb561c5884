package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

/**
 * Nouveaux réglages ultrasons d'une salve : émission, fréquence de tir, réception et filtre.
 */
public interface IPartialSettingsUT extends IPartialSettingsTransducerEmission, IPartialSettingsPRF {

	ITransducerReception getTransducerReception();

	IFIR getFIR();
}

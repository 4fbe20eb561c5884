/*
 * Joins the emission and PRF updates, whose two identical getSalvoIdx declarations merge into one
 * index. It adds reception and filter for that same salvo.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

/**
 * New ultrasonic settings of a salvo: emission, PRF, reception and filter.
 */
public interface IPartialSettingsUT extends IPartialSettingsTransducerEmission, IPartialSettingsPRF {

	ITransducerReception getTransducerReception();

	IFIR getFIR();
}

/*
 * Stand-in for the DAC interface of the device layer (fr.multi2000 library, not available here):
 * a device whose distance-amplitude correction the DAC treatment drives.
 */
package fr.multi2000.deviceinterface;

public interface DacInterface {
}

/*
 * Stand-in for the software digital DAC treatment of the acquisition engine (fr.m2m.multi2000
 * library, not available here): a treatment type the plug-in removes but never creates.
 */
package fr.m2m.multi2000.sequencer;

public abstract class DacNumeriqueSoftTreatment implements ITreatment {
}

/*
 * Passed to IPlatformAcquisitionEngine.configureAutoStopCondition and removed by
 * clearAutoStopCondition.
 */
package fr.m2m.hal;

/**
 * A condition, set by the host, that stops a recording once it is reached.
 */
public interface IAutoStopCondition {

	boolean isAutoStopConditionReached();
}

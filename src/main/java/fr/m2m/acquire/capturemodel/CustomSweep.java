package fr.m2m.acquire.capturemodel;

/**
 * Sweep whose element and angle laws are not described by the model.
 */
public class CustomSweep {
}

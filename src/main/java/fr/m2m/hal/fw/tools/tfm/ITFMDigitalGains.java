package fr.m2m.hal.fw.tools.tfm;

/**
 * Digital gains of a TFM acquisition.
 */
public interface ITFMDigitalGains {
}

package com.philips.lighting.model.sensor;

/**
 * Stand-in for the lighting SDK's class of the same name: the configuration of a generic status
 * sensor, left at its defaults.
 */
public class PHGenericStatusSensorConfiguration {
}

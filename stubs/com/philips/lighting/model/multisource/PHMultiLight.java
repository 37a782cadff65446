package com.philips.lighting.model.multisource;

/**
 * Stand-in for the lighting SDK's class of the same name: a device made of several light sources.
 * The stand-in bridge holds none.
 */
public class PHMultiLight {
}

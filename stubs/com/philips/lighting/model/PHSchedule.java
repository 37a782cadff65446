package com.philips.lighting.model;

/**
 * Stand-in for the lighting SDK's class of the same name: a schedule or timer stored on the
 * bridge.
 */
public class PHSchedule extends PHBridgeResource {

    PHSchedule(String name, String identifier) {
        super(name, identifier);
    }
}

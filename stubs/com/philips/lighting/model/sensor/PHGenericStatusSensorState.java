package com.philips.lighting.model.sensor;

/**
 * Stand-in for the lighting SDK's class of the same name: the status number of a generic status
 * sensor.
 */
public class PHGenericStatusSensorState {

    private final Integer status;

    public PHGenericStatusSensorState(Integer status) {
        this.status = status;
    }
}

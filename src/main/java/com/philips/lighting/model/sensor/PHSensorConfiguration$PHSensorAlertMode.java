/*
 * Maps the alert strings sent by a sensor configuration to three modes. fromValue turns a string
 * into a mode and getValue turns a mode back into its string.
 */
package com.philips.lighting.model.sensor;

public enum PHSensorConfiguration$PHSensorAlertMode {
    NONE("none"), SELECT("select"), LONG_SELECT("lselect");

    private String value;

    private PHSensorConfiguration$PHSensorAlertMode(String alertMode) {
        this.value = alertMode;
    }

    /**
     * The alertMode argument must be non-null because equals is called on it. Any string other
     * than "select" or "lselect" gives NONE, so "lselect" returns LONG_SELECT and "blink" returns
     * NONE.
     */
    public static PHSensorConfiguration$PHSensorAlertMode fromValue(String alertMode) {
        if (alertMode.equals(SELECT.getValue())) {
            return SELECT;
        }
        if (alertMode.equals(LONG_SELECT.getValue())) {
            return LONG_SELECT;
        }
        return NONE;
    }

    public String getValue() {
        return this.value;
    }
}

/*
 * The kinds of switch button action a sensor can report.
 */
package com.philips.lighting.model.sensor.metadata;

public enum PHSwitchButtonActionPair$PHSwitchButtonAction {
    SHORT_PRESS,
    LONG_PRESS,
    PRESS_HOLD,
    PRESS_START,
    PRESS_RELEASE,
    NONE;
}

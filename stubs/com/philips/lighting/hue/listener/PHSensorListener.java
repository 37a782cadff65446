package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.sensor.PHSensor;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lighting SDK's interface of the same name: answers to sensor requests. The
 * callbacks that not every listener of the app implements have empty default bodies.
 */
public interface PHSensorListener {

    void onSuccess();

    void onError(int code, String message);

    void onStateUpdate(Map<String, String> successes, List<PHHueError> errors);

    void onReceivingSensorDetails(PHSensor sensor);

    default void onSensorReceived(List<PHSensor> sensors) {
    }

    default void onSensorsReceived(List<PHSensor> sensors) {
    }

    default void onSensorSearchFinished() {
    }
}

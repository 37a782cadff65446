/*
 * Sensor callback from the Hue SDK. All events are logged, and only onReceivingSensorDetails
 * passes data on. It puts the sensor's identifier in DeviceManager.lastCreatedId and wakes threads
 * waiting on this listener's monitor. Errors, success, state updates and search completion wake no
 * one, so a waiter is woken only by sensor details.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.listener.PHSensorListener;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.sensor.PHSensor;

import java.util.List;
import java.util.Map;

class SensorListener implements PHSensorListener {

    private static final String TAG = "HADeviceManager";

    final DeviceManager deviceManager;

    SensorListener(DeviceManager deviceManager) {

        this.deviceManager = deviceManager;

    }

    @Override
    public void onSensorsReceived(List<PHSensor> phSensors) {

        Log.d(TAG, "PHSensorListener - onSensorsReceived: " + phSensors);

    }

    @Override
    public void onError(int code, String message) {

        Log.d(TAG, "PHSensorListener - onError: " + code + ", " + message);

    }

    @Override
    public void onStateUpdate(Map<String, String> map, List<PHHueError> phHueErrors) {

        Log.d(TAG, "PHSensorListener - onStateUpdate: " + map + ", " + phHueErrors);

    }

    @Override
    public void onReceivingSensorDetails(PHSensor phSensor) {

        // A null sensor is logged through string concatenation, which prints "null", since calling
        // getIdentifier on it would throw.
        if (phSensor == null) {

            Log.d(TAG, "PHSensorListener - onReceivingSensorDetails: " + phSensor);

        } else {

            Log.d(TAG, "PHSensorListener - onReceivingSensorDetails: " + phSensor.getIdentifier());

        }

        synchronized (this) {

            // The id is written under the monitor before notifyAll, so a waiter that reacquires
            // the monitor reads this id. Without a sensor it reads no id.
            deviceManager.lastCreatedId = phSensor == null ? "" : phSensor.getIdentifier();
            // Wakes every waiter on this listener, not one, so each reads the same lastCreatedId.
            notifyAll();

        }

    }

    @Override
    public void onSuccess() {

        Log.d(TAG, "PHSensorListener - onSuccess");

    }

    @Override
    public void onSensorSearchFinished() {

        Log.d(TAG, "PHSensorListener - onSensorSearchFinished");

    }

}

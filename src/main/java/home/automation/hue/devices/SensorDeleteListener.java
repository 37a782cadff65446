/*
 * Sensor callback from the Hue SDK. Both onSuccess and onError wake threads waiting on this
 * listener's monitor, and onError first sets DeviceManager.errorFlag. A woken thread can thus tell
 * a failure by the flag. Sensor lists, details, state updates and search completion are only
 * logged, with no wake.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.listener.PHSensorListener;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.sensor.PHSensor;

import java.util.List;
import java.util.Map;

class SensorDeleteListener implements PHSensorListener {

    private static final String TAG = "HADeviceManager";

    final DeviceManager deviceManager;

    SensorDeleteListener(DeviceManager deviceManager) {

        this.deviceManager = deviceManager;

    }

    @Override
    public void onSensorsReceived(List<PHSensor> phSensors) {

        Log.d(TAG, "PHSensorListenerDelete - onSensorsReceived");

    }

    @Override
    public void onError(int code, String message) {

        Log.d(TAG, "PHSensorListenerDelete - onError: " + code + ", " + message);

        // Written before notifyAll so a waiter resuming after the wake sees the failure. This
        // class never sets the flag back to false.
        deviceManager.errorFlag = true;

        synchronized (this) {
            notifyAll();
        }

    }

    @Override
    public void onStateUpdate(Map<String, String> map, List<PHHueError> phHueErrors) {

        Log.d(TAG, "PHSensorListenerDelete - onStateUpdate: " + map + ", " + phHueErrors);

    }

    @Override
    public void onReceivingSensorDetails(PHSensor phSensor) {

        Log.d(TAG, "PHSensorListenerDelete - onReceivingSensorDetails");

    }

    @Override
    public void onSuccess() {

        Log.d(TAG, "PHSensorListenerDelete - onSuccess");

        // Leaves errorFlag untouched, so a true value from an earlier error stays.
        synchronized (this) {
            notifyAll();
        }

    }

    @Override
    public void onSensorSearchFinished() {

        Log.d(TAG, "PHSensorListenerDelete - onSensorSearchFinished");

    }

}

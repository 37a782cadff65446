/*
 * Scene callback from the Hue SDK that logs every event. Only onStateUpdate wakes threads waiting
 * on this listener's monitor. onSuccess and onError do not, so a waiter is woken only by a state
 * update. No value is stored for the waiter.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHScene;

import java.util.List;
import java.util.Map;

/**
 * a scene listener */
class SceneListener implements PHSceneListener {

    private static final String TAG = "HADeviceManager";

    final DeviceManager deviceManager;

    SceneListener(DeviceManager deviceManager) {

        this.deviceManager = deviceManager;

    }

    @Override
    public void onSuccess() {

        Log.d(TAG, "PHSceneListener - onSuccess");

    }

    @Override
    public void onError(int code, String message) {

        Log.d(TAG, "PHSceneListener - onError: " + code + ", " + message);

    }

    @Override
    public void onStateUpdate(Map<String, String> cacheValues, List<PHHueError> errorList) {

        Log.d(TAG, "PHSceneListener - onStateUpdate: " + cacheValues + ", " + errorList);

        // Only the log sees the cache values and errors; the wake carries no result.
        synchronized (this) {
            notifyAll();
        }

    }

    @Override
    public void onScenesReceived(List<PHScene> scenes) {

        Log.d(TAG, "PHSceneListener - onSensorsReceived: " + scenes);

    }

}

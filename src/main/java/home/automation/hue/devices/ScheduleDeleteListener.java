/*
 * Schedule callback from the Hue SDK. Both onSuccess and onError wake threads waiting on this
 * listener's monitor. onError first sets DeviceManager.errorFlag, so a woken thread can tell
 * failure from success by the flag. Other events are only logged.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.listener.PHScheduleListener;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHSchedule;

import java.util.List;
import java.util.Map;

class ScheduleDeleteListener implements PHScheduleListener {

    private static final String TAG = "HADeviceManager";

    final DeviceManager deviceManager;

    ScheduleDeleteListener(DeviceManager deviceManager) {

        this.deviceManager = deviceManager;

    }


    @Override
    public void onCreated(PHSchedule phSchedule) {

        Log.d(TAG, "Created " + phSchedule);

    }

    @Override
    public void onStateUpdate(Map<String, String> map, List<PHHueError> phHueErrors) {

        Log.d(TAG, "PHScheduleListenerDelete - onStateUpdate: " + map + ", " + phHueErrors);

    }

    @Override
    public void onError(int code, String message) {

        Log.d(TAG, "PHScheduleListenerDelete - onError: " + code + ", " + message);

        // Set before the wake so the waiter sees it once it resumes. This class only sets the flag
        // to true and never clears it.
        deviceManager.errorFlag = true;

        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void onSuccess() {

        Log.d(TAG, "PHScheduleListenerDelete - onSuccess");

        // Wakes waiters without touching errorFlag, so the flag keeps whatever value it had.
        synchronized (this) {
            notifyAll();
        }
    }

}

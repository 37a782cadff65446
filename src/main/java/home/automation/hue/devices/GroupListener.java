/*
 * Group callback from the Hue SDK for DeviceManager. Every event is logged, and only onCreated
 * does more. It stores the new group in the manager's lastCreatedGroup and wakes every thread
 * waiting on this listener's monitor. Errors and state updates wake no one.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.listener.PHGroupListener;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;

import java.util.List;
import java.util.Map;

class GroupListener implements PHGroupListener {

    private static final String TAG = "HADeviceManager";

    final DeviceManager deviceManager;

    GroupListener(DeviceManager deviceManager) {

        this.deviceManager = deviceManager;

    }

    @Override
    public void onReceivingAllGroups(List<PHGroup> all) {

        Log.d(TAG, "PHGroupListener - onReceivingAllGroups: " + all);

    }

    @Override
    public void onReceivingGroupDetails(PHGroup group) {

        Log.d(TAG, "PHGroupListener - onReceivingGroupDetails: " + group);

    }

    @Override
    public void onCreated(PHGroup group) {

        Log.d(TAG, "PHGroupListener - onCreated: " + group);

        // The store and notifyAll share this listener's lock, so a thread woken from wait on it
        // reads the new group. notifyAll also needs that lock held, or it throws
        // IllegalMonitorStateException.
        synchronized (this) {

            deviceManager.lastCreatedGroup = group;
            notifyAll();

        }

    }

    @Override
    public void onStateUpdate(Map<String, String> cacheValues, List<PHHueError> errorList) {

        Log.d(TAG, "PHGroupListener - onStateUpdate: " + cacheValues + ", " + errorList);

    }

    @Override
    public void onError(int code, String message) {

        Log.d(TAG, "PHGroupListener - onError: " + code + ", " + message);

    }

    @Override
    public void onSuccess() {

        Log.d(TAG, "PHGroupListener - onSuccess");

    }

}

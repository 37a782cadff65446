/*
 * Rule callback from the Hue SDK. All events are logged, and only onReceivingRuleDetails wakes
 * threads waiting on this listener's monitor. It stores nothing, so a woken thread learns only
 * that rule details arrived. Errors and success wake no one.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.listener.PHRuleListener;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.rule.PHRule;

import java.util.List;
import java.util.Map;

class RuleListener implements PHRuleListener {

    private static final String TAG = "HADeviceManager";

    final DeviceManager deviceManager;

    RuleListener(DeviceManager deviceManager) {

        this.deviceManager = deviceManager;

    }

    @Override
    public void onRuleReceived(List<PHRule> phRules) {

        Log.d(TAG, "PHRuleListener - onRuleReceived: " + phRules);

    }

    @Override
    public void onStateUpdate(Map<String, String> map, List<PHHueError> phHueErrors) {

        Log.d(TAG, "PHRuleListener - onStateUpdate: " + map + ", " + phHueErrors);

    }

    @Override
    public void onError(int code, String message) {

        Log.d(TAG, "PHRuleListener - onError: " + code + ", " + message);

    }

    @Override
    public void onReceivingRuleDetails(PHRule phRule) {

        Log.d(TAG, "PHRuleListener - onReceivingRuleDetails: " + phRule);

        // notifyAll must hold this listener's monitor, or it throws IllegalMonitorStateException.
        synchronized (this) {
            notifyAll();
        }

    }

    @Override
    public void onSuccess() {

        Log.d(TAG, "PHRuleListener - onSuccess");

    }

}

/*
 * Callback for rule deletions in DeviceManager. onSuccess and onError both wake the thread waiting
 * on this object, and onError also sets the manager's errorFlag so that removeAllRules retries the
 * delete once.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.listener.PHRuleListener;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.rule.PHRule;

import java.util.List;
import java.util.Map;

class RuleDeleteListener implements PHRuleListener {

    RuleDeleteListener(DeviceManager deviceManager) {
        manager = deviceManager;
    }

    public void onStateUpdate(Map<String, String> stringStringMap, List<PHHueError> list) {
        Log.d("HADeviceManager", "PHRuleListenerDelete - onStateUpdate: " + stringStringMap + ", " + list);

    }

    public void onReceivingRuleDetails(PHRule phRule) {
        Log.d("HADeviceManager", "PHRuleListenerDelete - onReceivingRuleDetails: " + phRule);

    }

    public void onRuleReceived(List<PHRule> list) {
        Log.d("HADeviceManager", "PHRuleListenerDelete - onRuleReceived: " + list);
    }

    public void onSuccess() {
        Log.d("HADeviceManager", "PHRuleListenerDelete - onSuccess");
        synchronized (this) {
            notifyAll();
        }
    }

    final DeviceManager manager;

    public void onError(int code, String message) {
        Log.d("HADeviceManager", "PHRuleListenerDelete - onError: " + code + ", " + message);
        // Set before notifyAll, so the woken thread sees the flag when it checks it after its
        // wait.
        manager.errorFlag = true;

        synchronized (this) {
            notifyAll();
        }
    }
}

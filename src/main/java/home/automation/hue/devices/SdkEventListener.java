/*
 * Receives Hue SDK callbacks for ConnectionManager and turns them into changes to its connected
 * flag and calls on its DeviceObserver list. A bridge connection and a connection loss each update
 * the flag and notify observers. Resumption only sets the flag, and the other callbacks only log.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;

import home.automation.hue.callback.DeviceObserver;

import java.util.List;

class SdkEventListener implements PHSDKListener {
  private final static String TAG = "HAConnectionManager";
  final ConnectionManager owner;

  SdkEventListener(ConnectionManager value) {
    owner = value;
  }


  // Local SDK Listener
  @Override
  public void onAccessPointsFound(List accessPoint) {
    Log.d(TAG, "PHSDKListener - onAccessPointsFound");
    for (int i = 0; i < accessPoint.size(); i++) {
      Log.d(TAG, "Access point found: " + accessPoint.get(i).toString());
    }
  }

  @Override
  public void onAuthenticationRequired(PHAccessPoint accessPoint) {
    Log.d(TAG, "PHSDKListener - onAuthenticationRequired");
  }

  @Override
  public void onBridgeConnected(PHBridge phBridge) {
    Log.d(TAG, "PHSDKListener - Bridge connected!");
    PHHueSDK phHueSDK = PHHueSDK.getInstance();
    // The bridge is selected and its heartbeat started at the SDK interval before the flag is set,
    // so observers run with the bridge already selected.
    phHueSDK.setSelectedBridge(phBridge);
    phHueSDK.enableHeartbeat(phBridge, PHHueSDK.HB_INTERVAL);
    owner.connected.set(true);
    for (DeviceObserver listener : owner.listeners) {
      listener.onConnected();
    }
  }

  @Override
  public void onCacheUpdated(List list, PHBridge phBridge) {
    Log.d(TAG, "onCacheUpdated - " + list + " - " + phBridge);
  }

  @Override
  public void onConnectionLost(PHAccessPoint phAccessPoint) {
    Log.d(TAG, "PHSDKListener - onConnectionLost: " + phAccessPoint.getIpAddress());
    PHHueSDK phHueSDK = PHHueSDK.getInstance();
    // Stops heartbeats for all bridges, not only for this access point.
    phHueSDK.disableAllHeartbeat();
    owner.connected.set(false);
    for (DeviceObserver listener : owner.listeners) {
      listener.onConnectionLost();
    }
  }

  @Override
  public void onConnectionResumed(PHBridge phBridge) {
    Log.d(TAG, "PHSDKListener - onConnectionResumed: " + phBridge.getResourceCache().getBridgeConfiguration().getIpAddress());
    // Sets the flag again but notifies no observer, so nothing is refreshed on resumption.
    owner.connected.set(true);
  }

  @Override
  public void onError(int code, String message) {
    Log.d(TAG, "PHSDKListener - onError: " + code + " - " + message);
  }

  @Override
  public void onParsingErrors(List list) {
    Log.d(TAG, "onParsingErrors");
  }
}

/*
 * Keeps one process-wide link to a Hue bridge through the Hue SDK and passes connection events on
 * to registered DeviceObserver instances. connect() starts the SDK connection but does not set the
 * connected flag. The SdkEventListener created in the constructor sets that flag and notifies
 * observers once the SDK reports the bridge. disconnect() stops heartbeats, removes the SDK
 * listener, drops every bridge and then notifies observers itself.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.hue.sdk.exception.PHHueException;
import com.philips.lighting.hue.sdk.utilities.impl.PHLog;
import com.philips.lighting.model.PHBridge;

import home.automation.hue.callback.BridgeConnection;
import home.automation.hue.callback.DeviceObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionManager implements BridgeConnection {

  private final static String TAG = "HAConnectionManager";
  private static ConnectionManager ourInstance = null;
  private PHSDKListener sdkListener;
  private PHHueSDK sdk;
  /**
   * Package-visible so SdkEventListener can set it on connect, loss and resumption; isConnected()
   * only reads it.
   */
  AtomicBoolean connected = new AtomicBoolean(false);
  /**
   * Copy-on-write, so observers can be added while a notification loop runs; duplicates are kept
   * and are notified twice.
   */
  List<DeviceObserver> listeners = new CopyOnWriteArrayList<>();

  private ConnectionManager() {
    sdk = PHHueSDK.getInstance();
    this.sdkListener =new SdkEventListener(this);
  }

  public static ConnectionManager getInstance() {
    if (ourInstance == null) {
      ourInstance = new ConnectionManager();
    }
    return ourInstance;
  }

  public void addListener(DeviceObserver listener) {
    listeners.add(listener);
  }

  @Override
  public void connect(final String bridge, final String username)  {
    // Skipped while the flag is set, so the SDK listener is not registered again on a live
    // connection.
    if(!isConnected()) {
      PHLog.setSdkLogLevel(3);
      Log.d(TAG, "Connect to bridge: " + bridge);
      sdk.getNotificationManager().registerSDKListener(sdkListener);
      // A null or empty address still registers the listener but starts no connection.
      if (bridge != null && !bridge.isEmpty()) {
        PHAccessPoint accessPoint = new PHAccessPoint();
        accessPoint.setIpAddress(bridge);
        accessPoint.setUsername(username);
        // If the SDK already counts this access point as connected, heartbeats stop and the
        // selected bridge is disconnected before connecting again.
        if(sdk.isAccessPointConnected(accessPoint)){
          sdk.disableAllHeartbeat();
          sdk.disconnect(sdk.getSelectedBridge());
        }
        Log.d(TAG, "Connecting...");
        try {
          sdk.connect(accessPoint);
        } catch (PHHueException e){
          Log.d(TAG, "Already connected");
        }
      }
    }else{
      Log.d(TAG, "Already connected");
    }
  }

  public void disconnect() {
    if(isConnected()) {
      sdk.disableAllHeartbeat();
      if(sdkListener != null) {
        sdk.getNotificationManager().unregisterSDKListener(sdkListener);
      }
      for (PHBridge bridge : sdk.getAllBridges()) {
        sdk.disconnect(bridge);
      }
      this.connected.set(false);
      for (DeviceObserver listener : this.listeners) {
        listener.onConnectionLost();
      }
    }
  }

  @Override
  public boolean isConnected(){
    return this.connected.get();
  }


}

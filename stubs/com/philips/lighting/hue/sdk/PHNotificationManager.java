package com.philips.lighting.hue.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the lighting SDK's notification manager: the SDK listeners that hear about search,
 * connection and authentication. A listener registered twice is held once.
 */
public class PHNotificationManager {

    final List<PHSDKListener> listeners = new CopyOnWriteArrayList<>();

    public void registerSDKListener(PHSDKListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterSDKListener(PHSDKListener listener) {
        listeners.remove(listener);
    }
}

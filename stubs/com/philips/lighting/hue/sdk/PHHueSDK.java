package com.philips.lighting.hue.sdk;

import com.philips.lighting.hue.sdk.exception.PHHueException;
import com.philips.lighting.model.PHBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stand-in for the lighting SDK's class of the same name: the SDK singleton. It talks to the
 * stand-in bridge (BridgeStandIn), which comes up with it, and tells every registered SDK listener
 * what happens, always on the stand-in's own thread.
 * <ul>
 * <li>connect: an access point at the bridge's address whose username is whitelisted ends in
 * onBridgeConnected; any other username in onAuthenticationRequired; any other address, or an
 * unreachable bridge, in onError(46).</li>
 * <li>startPushlinkAuthentication polls once a second: onError(101) while the link button is not
 * pressed; after a press the username is whitelisted and the bridge connects; the 30th poll without
 * a press ends in onError(1158).</li>
 * <li>A heartbeat checks the bridge every interval: once it has become unreachable the listeners
 * hear onConnectionLost, once it is reachable again onConnectionResumed.</li>
 * </ul>
 */
public class PHHueSDK {

    public static final int SEARCH_BRIDGE = 1;
    public static final long HB_INTERVAL = 10000L;

    private static PHHueSDK instance;

    private final BridgeStandIn bridgeStandIn = BridgeStandIn.get();
    private final PHNotificationManager notificationManager = new PHNotificationManager();
    private final PHBridgeSearchManager searchManager = new PHBridgeSearchManager(this);
    private final List<PHAccessPoint> accessPointsFound = new ArrayList<>();
    private final List<PHAccessPoint> disconnectedAccessPoints = new ArrayList<>();
    private final Map<String, Long> lastHeartbeat = new ConcurrentHashMap<>();
    /** The connected bridges, each with the access point it was connected through. */
    private final Map<PHBridge, PHAccessPoint> bridges = new ConcurrentHashMap<>();
    private final Map<PHBridge, ScheduledFuture<?>> heartbeats = new ConcurrentHashMap<>();
    private volatile PHBridge selectedBridge;
    private Pushlink pushlink;
    private String deviceName;
    private String appName;

    private PHHueSDK() {
    }

    public static synchronized PHHueSDK create() {
        return getInstance();
    }

    public static synchronized PHHueSDK getInstance() {
        if (instance == null) {
            instance = new PHHueSDK();
        }
        return instance;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public PHNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public Object getSDKService(int service) {
        return service == SEARCH_BRIDGE ? searchManager : null;
    }

    /** The app's own list of found access points: it clears and refills it. */
    public List<PHAccessPoint> getAccessPointsFound() {
        return accessPointsFound;
    }

    /** The app's own list of access points whose connection was lost. */
    public List<PHAccessPoint> getDisconnectedAccessPoint() {
        return disconnectedAccessPoints;
    }

    /** The time of the last good heartbeat, by bridge address. */
    public Map<String, Long> getLastHeartbeat() {
        return lastHeartbeat;
    }

    public PHBridge getSelectedBridge() {
        return selectedBridge;
    }

    public void setSelectedBridge(PHBridge bridge) {
        selectedBridge = bridge;
    }

    /** A new list of the connected bridges. */
    public List<PHBridge> getAllBridges() {
        return new ArrayList<>(bridges.keySet());
    }

    public boolean isAccessPointConnected(PHAccessPoint accessPoint) {
        return bridges.containsValue(accessPoint);
    }

    public void connect(PHAccessPoint accessPoint) {
        if (isAccessPointConnected(accessPoint)) {
            throw new PHHueException("Access point already connected: " + accessPoint.getIpAddress());
        }
        bridgeStandIn.executor().execute(() -> {
            if (!bridgeStandIn.getAddress().isEmpty() && bridgeStandIn.getAddress().equals(accessPoint.getIpAddress())
                    && bridgeStandIn.isReachable()) {
                if (bridgeStandIn.isWhitelisted(accessPoint.getUsername())) {
                    connected(accessPoint);
                } else {
                    tell(listener -> listener.onAuthenticationRequired(accessPoint));
                }
            } else {
                tell(listener -> listener.onError(46, "Bridge not responding"));
            }
        });
    }

    public synchronized void startPushlinkAuthentication(PHAccessPoint accessPoint) {
        if (pushlink != null) {
            pushlink.future.cancel(false);
        }
        pushlink = new Pushlink(accessPoint);
        pushlink.future = bridgeStandIn.executor().scheduleAtFixedRate(pushlink, 1, 1, TimeUnit.SECONDS);
    }

    /** One pushlink authentication: a poll of the link button each second, 30 at most. */
    private class Pushlink implements Runnable {

        final PHAccessPoint accessPoint;
        volatile ScheduledFuture<?> future;
        int polls;

        Pushlink(PHAccessPoint accessPoint) {
            this.accessPoint = accessPoint;
        }

        @Override
        public void run() {
            polls++;
            if (bridgeStandIn.createUser(accessPoint.getUsername(), appName + "#" + deviceName)) {
                future.cancel(false);
                connected(accessPoint);
            } else if (polls >= 30) {
                future.cancel(false);
                tell(listener -> listener.onError(1158, "Authentication failed: the link button was not pressed"));
            } else {
                tell(listener -> listener.onError(101, "Link button not pressed"));
            }
        }
    }

    private void connected(PHAccessPoint accessPoint) {
        PHBridge bridge = new PHBridge(accessPoint.getUsername());
        bridges.put(bridge, accessPoint);
        lastHeartbeat.put(accessPoint.getIpAddress(), System.currentTimeMillis());
        tell(listener -> listener.onBridgeConnected(bridge));
    }

    /** Drops the bridge; the SDK listeners hear onConnectionLost. */
    public void disconnect(PHBridge bridge) {
        if (bridge == null) {
            return;
        }
        disableHeartbeat(bridge);
        PHAccessPoint accessPoint = bridges.remove(bridge);
        if (bridge == selectedBridge) {
            selectedBridge = null;
        }
        if (accessPoint != null) {
            tell(listener -> listener.onConnectionLost(accessPoint));
        }
    }

    public void enableHeartbeat(PHBridge bridge, long interval) {
        disableHeartbeat(bridge);
        boolean[] lost = {false};
        heartbeats.put(bridge, bridgeStandIn.executor().scheduleAtFixedRate(() -> {
            PHAccessPoint accessPoint = bridges.get(bridge);
            if (accessPoint == null) {
                return;
            }
            if (bridgeStandIn.isReachable()) {
                lastHeartbeat.put(accessPoint.getIpAddress(), System.currentTimeMillis());
                if (lost[0]) {
                    lost[0] = false;
                    tell(listener -> listener.onConnectionResumed(bridge));
                }
            } else if (!lost[0]) {
                lost[0] = true;
                tell(listener -> listener.onConnectionLost(accessPoint));
            }
        }, interval, interval, TimeUnit.MILLISECONDS));
    }

    public void disableHeartbeat(PHBridge bridge) {
        ScheduledFuture<?> heartbeat = heartbeats.remove(bridge);
        if (heartbeat != null) {
            heartbeat.cancel(false);
        }
    }

    public void disableAllHeartbeat() {
        for (PHBridge bridge : new ArrayList<>(heartbeats.keySet())) {
            disableHeartbeat(bridge);
        }
    }

    /** Calls every registered SDK listener, on the stand-in's thread. */
    void tell(Consumer<PHSDKListener> call) {
        bridgeStandIn.executor().execute(() -> {
            for (PHSDKListener listener : notificationManager.listeners) {
                call.accept(listener);
            }
        });
    }
}

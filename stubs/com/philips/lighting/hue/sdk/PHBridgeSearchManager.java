package com.philips.lighting.hue.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lighting SDK's class of the same name. A search finds the stand-in bridge
 * (BridgeStandIn) and hands its access point to every SDK listener through onAccessPointsFound, in
 * a new list; when the data file names no bridge, or the bridge is unreachable, they hear
 * onError(1157). The flags choose search methods on a real network and change nothing here.
 */
public class PHBridgeSearchManager {

    private final PHHueSDK sdk;

    PHBridgeSearchManager(PHHueSDK sdk) {
        this.sdk = sdk;
    }

    public void search(boolean first, boolean second) {
        search(first, second, false);
    }

    public void search(boolean first, boolean second, boolean third) {
        BridgeStandIn bridge = BridgeStandIn.get();
        String address = bridge.getAddress();
        if (address.isEmpty() || !bridge.isReachable()) {
            sdk.tell(listener -> listener.onError(1157, "No bridge found"));
        } else {
            sdk.tell(listener -> {
                PHAccessPoint accessPoint = new PHAccessPoint();
                accessPoint.setIpAddress(address);
                List<PHAccessPoint> found = new ArrayList<>();
                found.add(accessPoint);
                listener.onAccessPointsFound(found);
            });
        }
    }
}

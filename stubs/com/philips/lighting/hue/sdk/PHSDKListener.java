package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

/**
 * Stand-in for the lighting SDK's interface of the same name: what the SDK tells about search,
 * connection and authentication. The stand-in calls it on its own thread.
 */
public interface PHSDKListener {

    void onAccessPointsFound(List<PHAccessPoint> accessPoints);

    void onAuthenticationRequired(PHAccessPoint accessPoint);

    void onBridgeConnected(PHBridge bridge);

    void onCacheUpdated(List<?> list, PHBridge bridge);

    void onConnectionLost(PHAccessPoint accessPoint);

    void onConnectionResumed(PHBridge bridge);

    void onError(int code, String message);

    void onParsingErrors(List<PHHueParsingError> parsingErrors);
}

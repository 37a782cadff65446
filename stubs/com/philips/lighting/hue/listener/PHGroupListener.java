package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lighting SDK's interface of the same name: answers to group requests. The
 * callbacks that not every listener of the app implements have empty default bodies.
 */
public interface PHGroupListener {

    void onSuccess();

    void onError(int code, String message);

    void onStateUpdate(Map<String, String> successes, List<PHHueError> errors);

    void onCreated(PHGroup group);

    default void onReceivedAllGroups(List<PHBridgeResource> groups) {
    }

    default void onReceivedGroupDetails(PHGroup group) {
    }

    default void onAttributesUpdated(PHGroup group) {
    }

    default void onReceivingAllGroups(List<PHGroup> groups) {
    }

    default void onReceivingGroupDetails(PHGroup group) {
    }
}

package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHScene;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lighting SDK's interface of the same name: answers to scene requests. The
 * callbacks that not every listener of the app implements have empty default bodies.
 */
public interface PHSceneListener {

    void onSuccess();

    void onError(int code, String message);

    void onStateUpdate(Map<String, String> successes, List<PHHueError> errors);

    default void onSceneReceived(PHScene scene) {
    }

    default void onScenesReceived(List<PHScene> scenes) {
    }
}

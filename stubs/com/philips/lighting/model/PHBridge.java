/*
 * Turns each bridge call into a JSON change to the in-process BridgeStandIn store, where the SDK
 * sends a request to a real bridge. The change runs later on that store's executor. Each
 * onStateUpdate here carries an empty error list.
 */
package com.philips.lighting.model;

import com.philips.lighting.hue.listener.PHGroupListener;
import com.philips.lighting.hue.listener.PHRuleListener;
import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.hue.listener.PHScheduleListener;
import com.philips.lighting.hue.listener.PHSensorListener;
import com.philips.lighting.hue.sdk.BridgeStandIn;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleAction;
import com.philips.lighting.model.rule.PHRuleCondition;
import com.philips.lighting.model.sensor.PHSensor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the lighting SDK's class of the same name: a connected bridge, here the stand-in
 * bridge (BridgeStandIn), for one username. Each write changes the bridge's store and is answered
 * on the stand-in's thread, never on the caller's: a created resource is reported first, with its
 * new id, then onSuccess; saving a scene or a light state reports onStateUpdate, then onSuccess; an
 * unknown id ends in onError(3), a body that is no JSON in onError(2).
 */
public class PHBridge {

    private final PHBridgeResourcesCache resourceCache;

    public PHBridge(String username) {
        resourceCache = new PHBridgeResourcesCache(username);
    }

    public PHBridgeResourcesCache getResourceCache() {
        return resourceCache;
    }

    public void createSensor(PHSensor sensor, PHSensorListener listener) {
        later(() -> {
            JSONObject json = new JSONObject().put("name", sensor.getName()).put("type", sensor.getTypeAsString())
                    .put("manufacturername", sensor.getManufacturerName()).put("uniqueid", sensor.getUniqueId());
            String id = store().add("sensors", json);
            listener.onReceivingSensorDetails(PHBridgeResourcesCache.sensor(id, json));
            listener.onSuccess();
        }, listener::onError);
    }

    public void deleteSensor(String id, PHSensorListener listener) {
        later(() -> {
            if (remove("sensors", id, listener::onError)) {
                listener.onSuccess();
            }
        }, listener::onError);
    }

    public void createGroup(String name, List<String> lightIds, PHGroupListener listener) {
        later(() -> {
            JSONObject json = new JSONObject().put("name", name).put("lights", new JSONArray(lightIds));
            String id = store().add("groups", json);
            listener.onCreated(PHBridgeResourcesCache.group(id, json));
            listener.onSuccess();
        }, listener::onError);
    }

    public void deleteGroup(String id, PHGroupListener listener) {
        later(() -> {
            if (remove("groups", id, listener::onError)) {
                listener.onSuccess();
            }
        }, listener::onError);
    }

    /** Stores the scene under its own identifier; light states it already has stay. */
    public void saveScene(PHScene scene, PHSceneListener listener) {
        later(() -> {
            String id = scene.getSceneIdentifier();
            JSONObject old = store().read("scenes").optJSONObject(id);
            JSONObject lightStates = old == null ? null : old.optJSONObject("lightstates");
            store().put("scenes", id, new JSONObject().put("name", scene.getName())
                    .put("lights", new JSONArray(scene.getLightIdentifiers()))
                    .put("lightstates", lightStates == null ? new JSONObject() : lightStates));
            listener.onStateUpdate(update("/scenes/" + id + "/name", scene.getName()), new ArrayList<>());
            listener.onSuccess();
        }, listener::onError);
    }

    public void saveLightState(PHLightState lightState, String lightId, String sceneId, PHSceneListener listener) {
        later(() -> {
            JSONObject scene = store().read("scenes").optJSONObject(sceneId);
            if (scene == null) {
                listener.onError(3, notAvailable("/scenes/" + sceneId));
                return;
            }
            JSONObject lightStates = scene.optJSONObject("lightstates");
            if (lightStates == null) {
                lightStates = new JSONObject();
                scene.put("lightstates", lightStates);
            }
            lightStates.put(lightId, new JSONObject(lightState.toString()));
            store().put("scenes", sceneId, scene);
            listener.onStateUpdate(update("/scenes/" + sceneId + "/lightstates/" + lightId, lightState.toString()),
                    new ArrayList<>());
            listener.onSuccess();
        }, listener::onError);
    }

    public void createRule(PHRule rule, PHRuleListener listener) {
        later(() -> {
            JSONArray conditions = new JSONArray();
            for (PHRuleCondition condition : rule.getConditions()) {
                JSONObject json = new JSONObject().put("address", condition.getAddress())
                        .put("operator", PHBridgeResourcesCache.operator(condition.getOperator()));
                if (condition.getValue() != null) {
                    json.put("value", String.valueOf(condition.getValue()));
                }
                conditions.put(json);
            }
            JSONArray actions = new JSONArray();
            for (PHRuleAction action : rule.getActions()) {
                JSONObject json = new JSONObject().put("address", action.getAddress()).put("method", action.getMethod());
                if (action.getBody() != null) {
                    json.put("body", new JSONObject(action.getBody()));
                }
                actions.put(json);
            }
            JSONObject json = new JSONObject().put("name", rule.getName()).put("conditions", conditions)
                    .put("actions", actions);
            String id = store().add("rules", json);
            listener.onReceivingRuleDetails(PHBridgeResourcesCache.rule(id, json));
            listener.onSuccess();
        }, listener::onError);
    }

    public void deleteRule(String id, PHRuleListener listener) {
        later(() -> {
            if (remove("rules", id, listener::onError)) {
                listener.onSuccess();
            }
        }, listener::onError);
    }

    public void removeSchedule(String id, PHScheduleListener listener) {
        later(() -> {
            if (remove("schedules", id, listener::onError)) {
                listener.onSuccess();
            }
        }, listener::onError);
    }

    private interface Write {
        void run() throws JSONException;
    }

    /** Runs the write on the stand-in's thread; a body that is no JSON ends in onError(2). */
    private static void later(Write write, BiConsumer<Integer, String> onError) {
        store().executor().execute(() -> {
            try {
                write.run();
            } catch (JSONException e) {
                onError.accept(2, "body contains invalid json");
            }
        });
    }

    private static boolean remove(String section, String id, BiConsumer<Integer, String> onError) {
        if (store().remove(section, id)) {
            return true;
        }
        onError.accept(3, notAvailable("/" + section + "/" + id));
        return false;
    }

    private static String notAvailable(String address) {
        return "resource, " + address + ", not available";
    }

    private static Map<String, String> update(String address, String value) {
        Map<String, String> update = new HashMap<>();
        update.put(address, value);
        return update;
    }

    private static BridgeStandIn store() {
        return BridgeStandIn.get();
    }
}

/*
 * Builds new SDK model objects from the store's JSON sections on each call. The SDK's cache
 * instead holds objects that its heartbeat refreshes from the bridge. Here a write shows in the
 * next getter as soon as the store's executor has run it.
 */
package com.philips.lighting.model;

import com.philips.lighting.hue.sdk.BridgeStandIn;
import com.philips.lighting.model.multisource.PHMultiLight;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleAction;
import com.philips.lighting.model.rule.PHRuleCondition;
import com.philips.lighting.model.rule.PHRuleCondition.PHRuleConditionOperator;
import com.philips.lighting.model.rule.PHSimpleRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleCondition;
import com.philips.lighting.model.rule.PHSimpleRuleCondition.PHSimpleRuleAttributeName;
import com.philips.lighting.model.sensor.PHSensor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the lighting SDK's class of the same name: the bridge's resources. Each getter
 * reads the stand-in bridge's store as it is at that moment and gives a new list of new objects.
 * <p>
 * Schedules are split by their time: a timer has a relative time ("PT00:00:01", "R/PT00:00:04",
 * "R8/PT00:00:01"), a schedule any other; the flag true gives the recurring ones (time starting
 * with "R" or "W"), false the others. So the four lists part the stored schedules, and the
 * repeated timers the app posts are in getAllTimers(true).
 */
public class PHBridgeResourcesCache {

    private static final Pattern GROUP_ACTION = Pattern.compile("/groups/([^/]+)/action");

    private final String username;

    PHBridgeResourcesCache(String username) {
        this.username = username;
    }

    public PHBridgeConfiguration getBridgeConfiguration() {
        JSONObject config = BridgeStandIn.get().read("config");
        return new PHBridgeConfiguration(config.optString("ipaddress"), username, config.optString("swversion"));
    }

    public List<PHLight> getAllLights() {
        List<PHLight> all = new ArrayList<>();
        JSONObject lights = BridgeStandIn.get().read("lights");
        for (Iterator<String> ids = lights.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject light = lights.optJSONObject(id);
            all.add(new PHLight(light.optString("name"), id, light.optString("modelid")));
        }
        return all;
    }

    /** The stand-in bridge holds no luminaires of several light sources. */
    public List<PHMultiLight> getAllMultiLights() {
        return new ArrayList<>();
    }

    public List<PHScene> getAllScenes() {
        List<PHScene> all = new ArrayList<>();
        JSONObject scenes = BridgeStandIn.get().read("scenes");
        for (Iterator<String> ids = scenes.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject json = scenes.optJSONObject(id);
            PHScene scene = new PHScene();
            scene.setSceneIdentifier(id);
            scene.setName(json.optString("name"));
            scene.setLightIdentifiers(strings(json.optJSONArray("lights")));
            all.add(scene);
        }
        return all;
    }

    public List<PHGroup> getAllGroups() {
        List<PHGroup> all = new ArrayList<>();
        JSONObject groups = BridgeStandIn.get().read("groups");
        for (Iterator<String> ids = groups.keys(); ids.hasNext(); ) {
            String id = ids.next();
            all.add(group(id, groups.optJSONObject(id)));
        }
        return all;
    }

    public List<PHSensor> getAllSensors() {
        List<PHSensor> all = new ArrayList<>();
        JSONObject sensors = BridgeStandIn.get().read("sensors");
        for (Iterator<String> ids = sensors.keys(); ids.hasNext(); ) {
            String id = ids.next();
            all.add(sensor(id, sensors.optJSONObject(id)));
        }
        return all;
    }

    public List<PHRule> getAllRules() {
        List<PHRule> all = new ArrayList<>();
        JSONObject rules = BridgeStandIn.get().read("rules");
        for (Iterator<String> ids = rules.keys(); ids.hasNext(); ) {
            String id = ids.next();
            all.add(rule(id, rules.optJSONObject(id)));
        }
        return all;
    }

    public List<PHSchedule> getAllSchedules(boolean recurring) {
        return schedules(false, recurring);
    }

    public List<PHSchedule> getAllTimers(boolean recurring) {
        return schedules(true, recurring);
    }

    private List<PHSchedule> schedules(boolean timers, boolean recurring) {
        List<PHSchedule> all = new ArrayList<>();
        JSONObject schedules = BridgeStandIn.get().read("schedules");
        for (Iterator<String> ids = schedules.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject schedule = schedules.optJSONObject(id);
            String time = schedule.optString("time");
            if (time.contains("PT") == timers && (time.startsWith("R") || time.startsWith("W")) == recurring) {
                all.add(new PHSchedule(schedule.optString("name"), id));
            }
        }
        return all;
    }

    static PHGroup group(String id, JSONObject json) {
        PHGroup group = new PHGroup(json.optString("name"), id);
        group.setLightIdentifiers(strings(json.optJSONArray("lights")));
        return group;
    }

    static PHSensor sensor(String id, JSONObject json) {
        return new PHSensor(json.optString("name"), id, json.optString("type"), json.optString("manufacturername"),
                json.optString("uniqueid"));
    }

    /**
     * Conditions come back as PHSimpleRuleCondition with the stored address. An action to
     * /groups/&lt;id&gt;/action comes back as PHSimpleRuleAction, with the scene its body recalls;
     * any other as PHRuleAction. Bodies come back as JSON text.
     */
    static PHRule rule(String id, JSONObject json) {
        PHRule rule = new PHRule(json.optString("name"), id);
        List<PHRuleCondition> conditions = new ArrayList<>();
        JSONArray storedConditions = json.optJSONArray("conditions");
        for (int i = 0; storedConditions != null && i < storedConditions.length(); i++) {
            JSONObject condition = storedConditions.optJSONObject(i);
            conditions.add(new PHSimpleRuleCondition(null,
                    PHSimpleRuleAttributeName.getByAddressTemplate(condition.optString("address").replace("%", "%%")),
                    PHRuleConditionOperator.valueOf("OPERATOR_" + condition.optString("operator").toUpperCase(Locale.ROOT)),
                    condition.has("value") ? condition.optString("value") : null));
        }
        List<PHRuleAction> actions = new ArrayList<>();
        JSONArray storedActions = json.optJSONArray("actions");
        for (int i = 0; storedActions != null && i < storedActions.length(); i++) {
            JSONObject stored = storedActions.optJSONObject(i);
            String address = stored.optString("address");
            JSONObject body = stored.optJSONObject("body");
            Matcher groupAction = GROUP_ACTION.matcher(address);
            PHRuleAction action;
            if (groupAction.matches()) {
                PHSimpleRuleAction simple = new PHSimpleRuleAction();
                simple.setGroupIdentifier(groupAction.group(1));
                if (body != null && body.has("scene")) {
                    simple.setSceneIdentifier(body.optString("scene"));
                }
                action = simple;
            } else {
                action = new PHRuleAction();
                action.setAddress(address);
            }
            action.setMethod(stored.optString("method"));
            action.setBody(body == null ? null : body.toString());
            actions.add(action);
        }
        rule.setConditions(conditions);
        rule.setActions(actions);
        return rule;
    }

    /** The bridge's name of an operator: OPERATOR_EQ is "eq". */
    static String operator(PHRuleConditionOperator operator) {
        return operator.name().substring("OPERATOR_".length()).toLowerCase(Locale.ROOT);
    }

    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }
}

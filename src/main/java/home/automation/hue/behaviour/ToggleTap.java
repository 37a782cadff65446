/*
 * Builds a one-way tap behaviour for a set of lights: depending on onPress, each press recalls
 * either an all-on or an all-off scene. Each instance makes one status sensor, one scene and one
 * rule. createSensors and createScenes must run before createRules, which reads the first sensor
 * and the first scene. fromRules rebuilds an instance from bridge rules, taking the direction from
 * the first rule's name prefix and the lights from its suffix.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleAction;
import com.philips.lighting.model.rule.PHRuleCondition.PHRuleConditionOperator;
import com.philips.lighting.model.rule.PHSimpleRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleCondition;
import com.philips.lighting.model.rule.PHSimpleRuleCondition.PHSimpleRuleAttributeName;
import com.philips.lighting.model.sensor.PHGenericStatusSensor;
import com.philips.lighting.model.sensor.PHGenericStatusSensorConfiguration;
import com.philips.lighting.model.sensor.PHGenericStatusSensorState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToggleTap extends LightEffect {

    private final String label = "OnOff";
    /**
     * True: the rule turns the lights on and is named with OnOff002. False: it turns them off and
     * is named with OnOff003.
     */
    private boolean onPress;

    public ToggleTap(List<String> lightIdList, boolean onPress) {
        super(lightIdList);
        this.onPress = onPress;
    }

    /**
     * Accepts a non-empty list in which every rule starts with either toggle prefix; the two
     * prefixes may be mixed.
     */
    public static boolean hasToggleRules(ArrayList ruleList) {
        if (!ruleList.isEmpty()) {
            for (PHRule rule : (ArrayList<PHRule>) ruleList)
                if (!rule.getName().startsWith("TapApp-OnOff002-") && !rule.getName().startsWith("TapApp-OnOff003-"))
                    return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * The direction comes from the first rule only. "TapApp-OnOff003-0a" yields lights from "0a"
     * and onPress false.
     */
    public static ToggleTap fromRules(ArrayList ruleList) {
        if (hasToggleRules(ruleList)) {
            String ruleName = ((PHRule) ruleList.get(0)).getName();
            String lightHex = ruleName.substring(ruleName.lastIndexOf('-') + 1);

            boolean isOn = ruleName.startsWith("TapApp-OnOff002-");

            return new ToggleTap(hexToLightIds(lightHex), isOn);
        }
        return null;
    }

    @Override
    public void createSensors(String tapId, String hueButton) {
        clearSensors();

        // Starts at status 0. The rules write 6 or 0 to it but do not test it.
        addSensor(new PHGenericStatusSensor("TapApp-lights-state-" + lightIdsToHex(getLightIds()), "", "0.0.0.1", "TapApp", "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0), new PHGenericStatusSensorConfiguration()));
    }

    /**
     * Builds the scene as OnOffTap does: the id is "on" or "off" plus the seconds since the epoch,
     * with a fresh state per light that has only the on flag set.
     */
    public void createScene(boolean lightsOn) {
        String onOff = !lightsOn ? "off" : "on";

        PHScene scene = new PHScene();
        scene.setSceneIdentifier(onOff + System.currentTimeMillis() / 1000L);
        // Uses the runtime class name and the flag, for example "TapApp-ToggleTap_false".
        scene.setName("TapApp-" + getClass().getSimpleName() + "_" + lightsOn);

        List lightIds = getLightIds();
        scene.setLightIdentifiers(lightIds);

        Map<String, PHLightState> lightStateMap = new HashMap<String, PHLightState>();
        for (String lightId : (List<String>) lightIds) {
            PHLightState lightState = new PHLightState();
            lightState.setOn(lightsOn);

            lightStateMap.put(lightId, lightState);
        }
        addScene(new SceneEntry(scene, lightStateMap));
    }

    @Override
    public void createRules(String tapId, String hueButton) {
        // on
        if (onPress) {
            PHRule onRule = new PHRule("TapApp-OnOff002-" + lightIdsToHex(getLightIds()), "");

            // There is no status condition, so the rule fires on every press of hueButton. The
            // OPERATOR_DX condition on lastupdated reacts to each new event.
            List onRuleConditions = new ArrayList();
            onRuleConditions.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleConditionOperator.OPERATOR_EQ, hueButton));
            onRuleConditions.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleConditionOperator.OPERATOR_DX, null));

            List onRuleActions = new ArrayList();

            PHSimpleRuleAction onRuleSceneAction = new PHSimpleRuleAction();
            onRuleSceneAction.setGroupIdentifier("0");
            // Index 0 is the only scene; with onPress true, createScenes built it as the all-on
            // scene.
            onRuleSceneAction.setSceneIdentifier(getScenes().get(0).scene.getSceneIdentifier());
            onRuleActions.add(onRuleSceneAction);

            PHRuleAction onRuleAction = new PHRuleAction();
            onRuleAction.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
            onRuleAction.setMethod("PUT");
            // Records status 6 on the sensor after the scene recall.
            onRuleAction.setBody("{\"status\": 6}");
            onRuleActions.add(onRuleAction);

            onRule.setConditions(onRuleConditions);
            onRule.setActions(onRuleActions);

            // Clearing right before adding leaves exactly this one rule.
            clearRules();
            addRule(onRule);
        } else {
            // off
            PHRule offRule = new PHRule("TapApp-OnOff003-" + lightIdsToHex(getLightIds()), "");

            List offRuleConditions = new ArrayList();
            offRuleConditions.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleConditionOperator.OPERATOR_EQ, hueButton));
            offRuleConditions.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleConditionOperator.OPERATOR_DX, null));

            List offRuleActions = new ArrayList();

            PHSimpleRuleAction offRuleSceneAction = new PHSimpleRuleAction();
            offRuleSceneAction.setGroupIdentifier("0");
            // Also index 0: with onPress false, createScenes built only the all-off scene.
            offRuleSceneAction.setSceneIdentifier(getScenes().get(0).scene.getSceneIdentifier());

            PHRuleAction offRuleAction = new PHRuleAction();
            offRuleAction.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
            offRuleAction.setMethod("PUT");
            // Writes status 0, the sensor's starting value.
            offRuleAction.setBody("{\"status\": 0}");

            offRuleActions.add(offRuleSceneAction);
            offRuleActions.add(offRuleAction);

            offRule.setConditions(offRuleConditions);
            offRule.setActions(offRuleActions);

            clearRules();
            addRule(offRule);
        }
    }

    @Override
    public void createScenes() {
        // Only the scene matching onPress is made, so getScenes().get(0) in createRules points at
        // the right direction.
        clearScenes();
        createScene(onPress);
    }

    @Override
    public void createGroups() {
    }

    @Override
    public String toString() {
        return "TapApp-OnOff002-: " + getLightIds();
    }
}

/*
 * Builds a two-state on/off button for a set of lights as bridge objects: a status sensor that
 * holds the state, an on scene, an off scene, and two rules that choose a scene by the sensor's
 * status. createSensors and createScenes must run before createRules, because the rules read the
 * first sensor and read the scenes by position. fromRules rebuilds an instance from existing
 * bridge rules, using the light-id suffix of the first rule's name.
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

public class OnOffTap extends LightEffect {

    private final String label = "OnOff";
    private int variant;

    public OnOffTap(List<String> lightIdList, int variation) {
        super(lightIdList);
        variant = variation;
    }

    /**
     * True only for a non-empty list in which every rule name starts with the OnOff001 prefix. An
     * empty list or any other name gives false. Elements are cast to PHRule, so a list holding
     * other types fails with ClassCastException.
     */
    public static boolean hasOnOffRules(ArrayList ruleList) {
        if (!ruleList.isEmpty()) {
            for (PHRule rule : (ArrayList<PHRule>) ruleList) if (!rule.getName().startsWith("TapApp-OnOff001-")) return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns null unless hasOnOffRules accepts the list. The lights come from the text after the
     * last '-' in the first rule's name: "TapApp-OnOff001-0a" hands "0a" to hexToLightIds. variant
     * is set to 0.
     */
    public static OnOffTap fromRules(ArrayList ruleList) {
        if (hasOnOffRules(ruleList)) {
            String ruleName = ((PHRule) ruleList.get(0)).getName();
            String lightHex = ruleName.substring(ruleName.lastIndexOf('-') + 1);
            return new OnOffTap(hexToLightIds(lightHex), 0);
        }
        return null;
    }

    @Override
    public void createSensors(String tapId, String hueButton) {
        // Clearing before adding keeps the one status sensor at index 0, where createRules looks
        // for it.
        clearSensors();

        // The sensor name carries the same light-id suffix as the rules. It starts at status 0,
        // which the on rule requires.
        addSensor(new PHGenericStatusSensor("TapApp-lights-state-" + lightIdsToHex(getLightIds()), "", "0.0.0.1", "TapApp", "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0), new PHGenericStatusSensorConfiguration()));
    }

    /**
     * Builds one scene that sets every light from getLightIds to the given on flag, then queues it
     * together with its per-light states.
     */
    public void createScene(boolean lightsOn) {
        String onOff = !lightsOn ? "off" : "on";

        PHScene scene = new PHScene();
        // The id is "on" or "off" followed by the current seconds since the epoch, so the two
        // scenes differ by prefix even within the same second.
        scene.setSceneIdentifier(onOff + System.currentTimeMillis() / 1000L);
        // Uses the runtime class name, so it gives "TapApp-OnOffTap_true" here and a different
        // name in a subclass.
        scene.setName("TapApp-" + getClass().getSimpleName() + "_" + lightsOn);

        List lightIds = getLightIds();
        scene.setLightIdentifiers(lightIds);

        // Each light gets a fresh PHLightState with only the on flag set, so brightness and colour
        // are left out of the scene.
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
        PHRule onRule = new PHRule("TapApp-OnOff001-" + lightIdsToHex(getLightIds()), "");

        // Fires on a press of hueButton on tap tapId. The OPERATOR_DX condition on lastupdated
        // reacts to each new event, and the status condition limits this rule to a sensor reading
        // of 0.
        List onRuleConditions = new ArrayList();
        onRuleConditions.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleConditionOperator.OPERATOR_EQ, hueButton));
        onRuleConditions.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleConditionOperator.OPERATOR_DX, null));
        onRuleConditions.add(new PHSimpleRuleCondition(getSensors().get(0).getIdentifier(), PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"), PHRuleConditionOperator.OPERATOR_EQ, "0"));

        List onRuleActions = new ArrayList();

        PHSimpleRuleAction onRuleSceneAction = new PHSimpleRuleAction();
        // Recalls the on scene through group "0". It sits at index 0 because createScenes adds it
        // first.
        onRuleSceneAction.setGroupIdentifier("0");
        onRuleSceneAction.setSceneIdentifier(getScenes().get(0).scene.getSceneIdentifier());
        onRuleActions.add(onRuleSceneAction);

        PHRuleAction onRuleAction = new PHRuleAction();
        // Writes status 6 so the next press matches the off rule's status > 0 condition instead.
        // Example: status 0, press → on scene, status 6; next press → 6 > 0 → off scene, status 0.
        onRuleAction.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
        onRuleAction.setMethod("PUT");
        onRuleAction.setBody("{\"status\": 6}");
        onRuleActions.add(onRuleAction);

        onRule.setConditions(onRuleConditions);
        onRule.setActions(onRuleActions);

        // off
        PHRule offRule = new PHRule("TapApp-OnOff001-" + lightIdsToHex(getLightIds()), "");

        List offRuleConditions = new ArrayList();
        offRuleConditions.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleConditionOperator.OPERATOR_EQ, hueButton));
        offRuleConditions.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleConditionOperator.OPERATOR_DX, null));
        // Same as the on rule except it requires a status above 0.
        offRuleConditions.add(new PHSimpleRuleCondition(getSensors().get(0).getIdentifier(), PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"), PHRuleConditionOperator.OPERATOR_GT, "0"));

        List offRuleActions = new ArrayList();

        PHSimpleRuleAction offRuleSceneAction = new PHSimpleRuleAction();
        offRuleSceneAction.setGroupIdentifier("0");
        // Index 1 is the off scene, which createScenes adds second.
        offRuleSceneAction.setSceneIdentifier(getScenes().get(1).scene.getSceneIdentifier());

        PHRuleAction offRuleAction = new PHRuleAction();
        offRuleAction.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
        offRuleAction.setMethod("PUT");
        // Resetting status to 0 lets the following press match the on rule again.
        offRuleAction.setBody("{\"status\": 0}");

        offRuleActions.add(offRuleSceneAction);
        offRuleActions.add(offRuleAction);

        offRule.setConditions(offRuleConditions);
        offRule.setActions(offRuleActions);

        // Both rules are built before the clear. The on rule goes in first, and both share one
        // name, so fromRules reads the suffix from the first one.
        clearRules();
        addRule(onRule);
        addRule(offRule);
    }

    @Override
    public void createScenes() {
        // Order matters: createScene(true) lands at index 0 and createScene(false) at index 1, the
        // positions createRules reads.
        clearScenes();
        createScene(true);
        createScene(false);
    }

    @Override
    public void createGroups() {
    }

    @Override
    public String toString() {
        return "TapApp-OnOff001-: " + getLightIds();
    }
}

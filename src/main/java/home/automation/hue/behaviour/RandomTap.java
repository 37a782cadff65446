/*
 * Builds a tap behaviour that shifts the hue of a group of lights on each press. createGroups adds
 * a bridge group of the lights, and createSensors adds a status sensor. createRules makes one rule
 * that applies a fixed light state to that group and writes the sensor's status. createRules reads
 * the first group and the first sensor, so createGroups and createSensors have to run first; no
 * scenes are used.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleAction;
import com.philips.lighting.model.rule.PHRuleCondition.PHRuleConditionOperator;
import com.philips.lighting.model.rule.PHSimpleRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleCondition;
import com.philips.lighting.model.rule.PHSimpleRuleCondition.PHSimpleRuleAttributeName;
import com.philips.lighting.model.sensor.PHGenericStatusSensor;
import com.philips.lighting.model.sensor.PHGenericStatusSensorConfiguration;
import com.philips.lighting.model.sensor.PHGenericStatusSensorState;

import home.automation.hue.devices.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class RandomTap extends LightEffect {

    private final String label = "Random";

    public RandomTap(List<String> lightIdList) {
        super(lightIdList);
    }

    /**
     * True only for a non-empty list in which every rule name starts with the Rand001 prefix. An
     * empty list gives false.
     */
    public static boolean hasRandomRules(ArrayList ruleList) {
        if (!ruleList.isEmpty()) {
            for (PHRule rule : (ArrayList<PHRule>) ruleList) if (!rule.getName().startsWith("TapApp-Rand001-")) return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the lights from the suffix after the last '-' in the first rule's name. Returns
     * null when hasRandomRules rejects the list.
     */
    public static RandomTap fromRules(ArrayList ruleList) {
        if (hasRandomRules(ruleList)) {
            String ruleName = ((PHRule) ruleList.get(0)).getName();
            String lightHex = ruleName.substring(ruleName.lastIndexOf('-') + 1);

            return new RandomTap(hexToLightIds(lightHex));
        }
        return null;
    }

    @Override
    public void createSensors(String tapId, String hueButton) {
        clearSensors();

        // Starts at status 0. The rule below sets it to 6 but has no condition on it.
        addSensor(new PHGenericStatusSensor("TapApp-lights-state-" + lightIdsToHex(getLightIds()), "", "0.0.0.1", "TapApp", "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0), new PHGenericStatusSensorConfiguration()));
    }

    @Override
    public void createRules(String tapId, String hueButton) {
        clearRules();

        PHRule rule = new PHRule("TapApp-Rand001-" + lightIdsToHex(getLightIds()), "");

        // There is no status condition, so the rule fires on every press of hueButton. OPERATOR_DX
        // on lastupdated reacts to each new event.
        List conditionList = new ArrayList();
        conditionList.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleConditionOperator.OPERATOR_EQ, hueButton));
        conditionList.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleConditionOperator.OPERATOR_DX, null));

        List actionList = new ArrayList();

        PHSimpleRuleAction ruleAction = new PHSimpleRuleAction();
        PHLightState state = new PHLightState();
        // newer bridge firmware supports relative hue changes
        if (DeviceManager.getInstance().getSoftwareVersion() > 1018228) {
            // Example: a light at hue 30000 moves to 5000 after one press. In the else branch the
            // hue is set to 65536 - 25000 = 40536 on every press, so repeated presses give the
            // same colour.
            state.setIncrementHue(-25000);
        } else {
            // Older firmware takes only an absolute hue (0 to 65535): the same turn back from 0.
            state.setHue(65536 - 25000);
        }
        // Full saturation, the on flag and an effect mode of none apply with either hue setting,
        // so a press also turns the lights on.
        state.setSaturation(254);
        state.setOn(true);
        state.setEffectMode(PHLight.PHLightEffectMode.EFFECT_NONE);

        // Targets the first group, which is there only once createGroups has run.
        ruleAction.setGroupIdentifier(getGroups().get(0).getIdentifier());
        ruleAction.setLightState(state);
        actionList.add(ruleAction);

        PHRuleAction action2 = new PHRuleAction();
        action2.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
        action2.setMethod("PUT");
        action2.setBody("{\"status\": 6}");
        actionList.add(action2);

        rule.setConditions(conditionList);
        rule.setActions(actionList);

        clearRules();
        addRule(rule);
    }

    @Override
    public void createScenes() {
    }

    @Override
    public void createGroups() {
        List lightIds = getLightIds();

        // The group name carries the same light-id suffix as the rule and sensor, and the group
        // holds exactly the configured lights.
        PHGroup group = new PHGroup("TapApp-light-group-" + lightIdsToHex(lightIds), "");
        group.setLightIdentifiers(lightIds);
        addGroup(group);
    }

    @Override
    public String toString() {
        return "TapApp-Rand001-: " + getLightIds();
    }
}

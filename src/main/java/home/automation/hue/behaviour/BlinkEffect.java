package home.automation.hue.behaviour;

import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLight.PHLightAlertMode;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleCondition;
import com.philips.lighting.model.rule.PHRuleCondition.PHRuleConditionOperator;
import com.philips.lighting.model.rule.PHSimpleRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleCondition;
import com.philips.lighting.model.rule.PHSimpleRuleCondition.PHSimpleRuleAttributeName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlinkEffect extends LightEffect {

    private final String effectName = "Blink";

    public BlinkEffect(List lightIds) {
        super(lightIds);
    }

    /**
     * An empty list returns false, so fromRules never reads the first element of an empty list.
     * Every element must be a PHRule.
     */
    public static boolean hasOnlyBlinkRules(ArrayList list) {
        if (list.isEmpty()) {
            return false;
        }
        Iterator ruleIt = list.iterator();
        while (ruleIt.hasNext()) {
            PHRule rule = (PHRule) ruleIt.next();
            if (!rule.getName().startsWith("TapApp-Blink001-")) {
                return false;
            }
        }
        return true;
    }

    public static BlinkEffect fromRules(ArrayList list) {
        //the light ids are encoded as hex after the last '-' of the rule name
        if (!hasOnlyBlinkRules(list)) {
            return null;
        }
        // Only the first name is read. For example, "TapApp-Blink001-5" gives "5", which means
        // lights "1" and "3".
        String firstName = ((PHRule) list.get(0)).getName();
        int index = firstName.lastIndexOf('-');
        String idhex = firstName.substring(index + 1);
        return new BlinkEffect(BlinkEffect.hexToLightIds(idhex));
    }

    @Override
    public void createSensors(String tapId, String eventCode) {
    }

    @Override
    public void createRules(String tapId, String eventCode) {
        clearRules();

        // The name carries the light bitmap, so fromRules can rebuild this effect from the bridge
        // rules.
        PHRule phRule = new PHRule("TapApp-Blink001-" + lightIdsToHex(getLightIds()), "");
        List conditionList = new ArrayList();
        List actionList = new ArrayList();

        //condition
        PHRuleCondition btnEvRuleCondition =
            new PHSimpleRuleCondition(
                tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"),
                PHRuleConditionOperator.OPERATOR_EQ, eventCode
            );
        // Changed-since (dx) on lastupdated makes the rule fire only on a fresh press, not on an
        // old buttonevent that still equals eventCode. tapId serves as the sensor identifier
        // in both conditions.
        PHRuleCondition updatedCondition =
            new PHSimpleRuleCondition(
                tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"),
                PHRuleConditionOperator.OPERATOR_DX, null
            );
        conditionList.add(btnEvRuleCondition);
        conditionList.add(updatedCondition);

        //action
        //actionRule group needs to exist because we have to say what lights will be blinked
        PHSimpleRuleAction phSimpleRuleAction = new PHSimpleRuleAction();
        // createGroups must run first, or get(0) below throws. Only the first group is used, even
        // if createGroups ran more than once.
        PHLightState phLightState = new PHLightState();
        phLightState.setAlertMode(PHLightAlertMode.ALERT_SELECT);

        //first and only group
        phSimpleRuleAction.setGroupIdentifier(this.getGroups().get(0).getIdentifier());

        phSimpleRuleAction.setLightState(phLightState);

        actionList.add(phSimpleRuleAction);

        phRule.setConditions(conditionList);
        phRule.setActions(actionList);

        clearRules();
        addRule(phRule);
    }

    @Override
    public void createScenes() {
    }

    @Override
    public void createGroups() {
        //here we simply have allow blinking of the configured lights
        List lightIds = getLightIds();
        // The group name uses the same bitmap as the rule name, and the group holds the effect's
        // own list object.
        PHGroup group = new PHGroup("TapApp-light-group-" + lightIdsToHex(lightIds), "");
        group.setLightIdentifiers(lightIds);
        this.addGroup(group);
    }

    @Override
    public String toString() {
        return "TapApp-Blink001-: " + getLightIds();
    }
}

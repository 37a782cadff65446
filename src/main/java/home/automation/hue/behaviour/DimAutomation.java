/*
 * Turns a tap button into a stepped dimmer for one group of lights, with a status sensor holding
 * the current step from 0 to 5. createGroups and createSensors must run before createRules,
 * because each rule reads getGroups().get(0) and getSensors().get(0). createRules builds one rule
 * per step. All the rules match the same button press but a different sensor status, and each
 * writes the next step back and sets the group's brightness, so successive presses walk the chain.
 * fromRules rebuilds the object from rule names fetched from the bridge.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleAction;
import com.philips.lighting.model.rule.PHRuleCondition;
import com.philips.lighting.model.rule.PHSimpleRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleCondition;
import com.philips.lighting.model.sensor.PHGenericStatusSensor;
import com.philips.lighting.model.sensor.PHGenericStatusSensorConfiguration;
import com.philips.lighting.model.sensor.PHGenericStatusSensorState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DimAutomation extends LightEffect
{
	/**
	 * 0 means dim up and any other value means dim down; fromRules and getRulePrefix read it that
	 * way.
	 */
	private int direction = 0;

	public DimAutomation(final List lightIds, final int dir)
	{
		super(lightIds);
		direction = dir;
	}

	/**
	 * status is the step to move to. -1 only flashes the group and leaves the sensor alone, 0
	 * writes 0 and turns the group off, and 1 to 5 write the step and set the brightness.
	 */
	private List buildActions(final int status)
	{
		final List actions = new ArrayList();

		if (status != -1)
		{
			final PHRuleAction setVar = new PHRuleAction();
			setVar.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
			setVar.setMethod("PUT");
			setVar.setBody("{\"status\": " + status + "}");

			actions.add(setVar);
		}

		if (status == -1)
		{
			final PHSimpleRuleAction groupAction = new PHSimpleRuleAction();
			final PHLightState alertSelect = new PHLightState();
			alertSelect.setAlertMode(PHLight.PHLightAlertMode.ALERT_SELECT);
			groupAction.setGroupIdentifier(getGroups().get(0).getIdentifier());
			groupAction.setLightState(alertSelect);
			actions.add(groupAction);
		}
		else if (status > 0)
		{
			final PHSimpleRuleAction groupAction = new PHSimpleRuleAction();
			final PHLightState lightState = new PHLightState();
			// Brightness rises by 51 per step: step 1 gives 50, step 3 gives 152 and step 5 gives
			// 254; a transition time of 10 is one second.
			lightState.setBrightness(51 * status - 1);
			lightState.setOn(true);
			lightState.setTransitionTime(10);
			groupAction.setGroupIdentifier(getGroups().get(0).getIdentifier());
			groupAction.setLightState(lightState);
			actions.add(groupAction);
		}
		else
		{
			final PHSimpleRuleAction groupAction = new PHSimpleRuleAction();
			final PHLightState lightState = new PHLightState();
			lightState.setOn(false);
			lightState.setTransitionTime(10);
			groupAction.setGroupIdentifier(getGroups().get(0).getIdentifier());
			groupAction.setLightState(lightState);
			actions.add(groupAction);
		}
		return actions;
	}

	/**
	 * Matches a fresh press of button on sensor id while the status sensor compares to dim by
	 * operator; the rules differ only in these last two arguments.
	 */
	private List buildConditions(final String id, final String button, final PHRuleCondition.PHRuleConditionOperator operator, final String dim)
	{
		final List conditions = new ArrayList();
		conditions.add(new PHSimpleRuleCondition(id, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, button));
		conditions.add(new PHSimpleRuleCondition(id, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_DX, null));
		conditions.add(new PHSimpleRuleCondition(getSensors().get(0).getIdentifier(), PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"), operator, dim));

		return conditions;
	}

	/**
	 * True only for a non-empty list whose rule names all begin with "TapApp-Dim"; the names from
	 * DimUpAutomation and DimDownAutomation ("TapApp-DimUp01-", "TapApp-DimDn01-") pass too.
	 */
	public static boolean hasDimRules(final ArrayList phRules)
	{
		if (!phRules.isEmpty())
		{
			for (Iterator i = phRules.iterator(); i.hasNext();)
			{
				final PHRule phRule = (PHRule) i.next();
				final String name = phRule.getName();
				if (!name.startsWith("TapApp-Dim"))
				{
					return false;
				}
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	public static DimAutomation fromRules(final ArrayList phRules)
	{
		if (!hasDimRules(phRules))
		{
			return null;
		}
		else
		{
			final String name = ((PHRule) phRules.get(0)).getName();
			// Rule names end in "-<step>-" plus the hex light ids, so the text after the last '-'
			// is the hex part.
			final String hexLightIds = name.substring(name.lastIndexOf('-') + 1);
			int direction = 0;
			// Only the first rule sets the direction: a "TapApp-DimUp" prefix keeps 0, and
			// anything else gives 1.
			if (name.startsWith("TapApp-DimUp"))
			{
				// do nothing
			}
			else
			{
				direction = 1;
			}

			return new DimAutomation(LightEffect.hexToLightIds(hexLightIds), direction);
		}
	}

	@Override
	public void createSensors(final String id, final String buttonCode)
	{
		clearSensors();
		// The status sensor holds the current step and starts at 0, the state the first up rule
		// matches.
		addSensor(new PHGenericStatusSensor("TapApp-lights-state-" + lightIdsToHex(getLightIds()), "", "0.0.0.1", "TapApp", "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0), new PHGenericStatusSensorConfiguration()));
	}

	@Override
	public void createRules(final String id, final String button)
	{
		clearRules();
		// In the up chain, status 0 moves to 1, 1 to 2 and so on up to 5. At 5 a press only
		// flashes the lights, and a status above 5 drops back to 4.
		if (direction == 0)
		{
			final PHRule rule0 = new PHRule(getRulePrefix() + "-0-" + lightIdsToHex(getLightIds()), "");
			rule0.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "0"));
			rule0.setActions(buildActions(1));
			addRule(rule0);

			final PHRule rule1 = new PHRule(getRulePrefix() + "-1-" + lightIdsToHex(getLightIds()), "");
			rule1.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "1"));
			rule1.setActions(buildActions(2));
			addRule(rule1);

			final PHRule rule2 = new PHRule(getRulePrefix() + "-2-" + lightIdsToHex(getLightIds()), "");
			rule2.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "2"));
			rule2.setActions(buildActions(3));
			addRule(rule2);

			final PHRule rule3 = new PHRule(getRulePrefix() + "-3-" + lightIdsToHex(getLightIds()), "");
			rule3.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "3"));
			rule3.setActions(buildActions(4));
			addRule(rule3);

			final PHRule rule4 = new PHRule(getRulePrefix() + "-4-" + lightIdsToHex(getLightIds()), "");
			rule4.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "4"));
			rule4.setActions(buildActions(5));
			addRule(rule4);

			final PHRule rule5 = new PHRule(getRulePrefix() + "-5-" + lightIdsToHex(getLightIds()), "");
			rule5.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "5"));
			rule5.setActions(buildActions(-1));
			addRule(rule5);

			final PHRule ruleOverMax = new PHRule(getRulePrefix() + "-6-" + lightIdsToHex(getLightIds()), "");
			ruleOverMax.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_GT, "5"));
			ruleOverMax.setActions(buildActions(4));
			addRule(ruleOverMax);
		}
		else
		{
			// In the down chain, status 5 moves to 4 and so on down to 1, which moves to 0 and
			// turns the group off. No rule matches status 0, and a status above 5 is set to 1.
			final PHRule rule1 = new PHRule(getRulePrefix() + "-1-" + lightIdsToHex(getLightIds()), "");
			rule1.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "1"));
			rule1.setActions(buildActions(0));
			addRule(rule1);

			final PHRule rule2 = new PHRule(getRulePrefix() + "-2-" + lightIdsToHex(getLightIds()), "");
			rule2.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "2"));
			rule2.setActions(buildActions(1));
			addRule(rule2);

			final PHRule rule3 = new PHRule(getRulePrefix() + "-3-" + lightIdsToHex(getLightIds()), "");
			rule3.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "3"));
			rule3.setActions(buildActions(2));
			addRule(rule3);

			final PHRule rule4 = new PHRule(getRulePrefix() + "-4-" + lightIdsToHex(getLightIds()), "");
			rule4.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "4"));
			rule4.setActions(buildActions(3));
			addRule(rule4);

			final PHRule rule5 = new PHRule(getRulePrefix() + "-5-" + lightIdsToHex(getLightIds()), "");
			rule5.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "5"));
			rule5.setActions(buildActions(4));
			addRule(rule5);

			final PHRule ruleOverMax = new PHRule(getRulePrefix() + "-6-" + lightIdsToHex(getLightIds()), "");
			ruleOverMax.setConditions(buildConditions(id, button, PHRuleCondition.PHRuleConditionOperator.OPERATOR_GT, "5"));
			ruleOverMax.setActions(buildActions(1));
			addRule(ruleOverMax);
		}
	}

	/**
	 * No scenes are made, because every action sets light state on the group directly.
	 */
	@Override
	public void createScenes()
	{
	}

	/**
	 * Makes one group of all the effect's lights; every action in buildActions targets it at index
	 * 0, so this must run before createRules.
	 */
	@Override
	public void createGroups()
	{
		final List lightIds = getLightIds();
		final PHGroup group = new PHGroup("TapApp-light-group-" + lightIdsToHex(lightIds), "");
		group.setLightIdentifiers(lightIds);
		addGroup(group);
	}

	public int getDirection()
	{
		return direction;
	}

	/**
	 * Each rule name is this prefix plus "-<step>-" and the hex light ids.
	 */
	public String getRulePrefix()
	{
		return direction == 0 ? "TapApp-DimUp" : "TapApp-DimDn";
	}

	@Override
	public String toString()
	{
		return direction == 0 ? "DimUp" + getLightIds() : "DimDn" + getLightIds();
	}
}

/*
 * Builds a single rule that, on a press of the given tap button, lowers the brightness of a group
 * of the effect's lights by 50 and switches them on. Unlike DimAutomation, it keeps no status
 * sensor and no steps, so each press is only a relative change.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleCondition;
import com.philips.lighting.model.rule.PHSimpleRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleCondition;

import java.util.ArrayList;
import java.util.List;

public class DimDownAutomation extends LightEffect
{
	private final String mode = "DimUp";

	public DimDownAutomation(final List lightIds)
	{
		super(lightIds);
	}

	@Override
	public void createGroups()
	{
		final List lightIds = getLightIds();
		// The group is named from the hex light ids and holds every light of the effect.
		final PHGroup group = new PHGroup("TapApp-light-group-" + lightIdsToHex(lightIds), "");
		group.setLightIdentifiers(lightIds);
		addGroup(group);
	}

	/**
	 * Left empty because the rule reads no status sensor.
	 */
	@Override
	public void createSensors(final String tapId, final String button)
	{
	}

	@Override
	public void createRules(final String tapId, final String button)
	{
		clearRules();
		// Fires on every fresh press of the button on tapId. createGroups must have run first,
		// since the action targets getGroups().get(0).
		final PHRule rule0On = new PHRule("TapApp-DimDn01-" + lightIdsToHex(getLightIds()), "");
		final List conditions0On = new ArrayList();
		conditions0On.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, button));
		conditions0On.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_DX, null));
		final List actions0On = new ArrayList();
		final PHSimpleRuleAction groupAction0On = new PHSimpleRuleAction();
		final PHLightState lightState0On = new PHLightState();
		// This is a relative change: 50 is taken off the current brightness rather than set as a
		// level, so it works from wherever the lights are.
		lightState0On.setIncrementBri(-50);
		lightState0On.setOn(true);
		groupAction0On.setGroupIdentifier(getGroups().get(0).getIdentifier());
		groupAction0On.setLightState(lightState0On);
		actions0On.add(groupAction0On);
		rule0On.setConditions(conditions0On);
		rule0On.setActions(actions0On);

		clearRules();
		// The effect ends up with this one rule.
		addRule(rule0On);
	}

	@Override
	public void createScenes()
	{
	}

	@Override
	public String toString()
	{
		return "TapApp-DimDn01-: " + getLightIds();
	}
}

/*
 * Builds a single rule that, on a fresh press of the given tap button, raises the brightness of a
 * group of the effect's lights by 50, switches them on and sets a status sensor to 6. createGroups
 * and createSensors must run before createRules, because it reads getGroups().get(0) and
 * getSensors().get(0).
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHGroup;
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
import java.util.List;

public class DimUpAutomation extends LightEffect
{
	private final String mode = "DimUp";

	public DimUpAutomation(final List lightIds)
	{
		super(lightIds);
	}

	@Override
	public void createGroups()
	{
		final List lightIds = getLightIds();
		final PHGroup group = new PHGroup("TapApp-light-group-" + lightIdsToHex(lightIds), "");
		group.setLightIdentifiers(lightIds);
		addGroup(group);
	}

	@Override
	public void createSensors(final String tapId, final String button)
	{
		clearSensors();
		// Uses the same sensor name scheme as ColorLoopAutomation and DimAutomation, so for the
		// same lights these share a name; the status starts at 0.
		addSensor(new PHGenericStatusSensor("TapApp-lights-state-" + lightIdsToHex(getLightIds()), "", "0.0.0.1", "TapApp", "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0), new PHGenericStatusSensorConfiguration()));
	}

	@Override
	public void createRules(final String tapId, final String button)
	{
		clearRules();
		final PHRule rule0On = new PHRule("TapApp-DimUp01-" + lightIdsToHex(getLightIds()), "");
		final List conditions0On = new ArrayList();
		// A press means an equal buttonevent code plus a changed lastupdated, so repeating the
		// same button still fires.
		conditions0On.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, button));
		conditions0On.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_DX, null));
		final List actions0On = new ArrayList();
		final PHSimpleRuleAction groupAction0On = new PHSimpleRuleAction();
		final PHLightState lightState0On = new PHLightState();
		// Adds 50 to the current brightness rather than setting a level.
		lightState0On.setIncrementBri(50);
		lightState0On.setOn(true);
		groupAction0On.setGroupIdentifier(getGroups().get(0).getIdentifier());
		groupAction0On.setLightState(lightState0On);
		actions0On.add(groupAction0On);
		final PHRuleAction statusAction0On = new PHRuleAction();
		statusAction0On.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
		statusAction0On.setMethod("PUT");
		// Writes the same 6 that ColorLoopAutomation's on rule writes, and in that effect a status
		// above 0 selects its off rule.
		statusAction0On.setBody("{\"status\": 6}");
		actions0On.add(statusAction0On);
		rule0On.setConditions(conditions0On);
		rule0On.setActions(actions0On);

		clearRules();
		// Leaves this rule as the effect's only one.
		addRule(rule0On);
	}

	@Override
	public void createScenes()
	{
	}

	@Override
	public String toString()
	{
		return "TapApp-DimUp01-: " + getLightIds();
	}
}

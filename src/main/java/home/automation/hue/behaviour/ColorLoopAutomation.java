/*
 * Turns a tap button into a colour-loop toggle for a set of lights. createSensors adds a status
 * sensor starting at 0, and createScenes adds a colour-loop scene and then an all-off scene.
 * createRules reads getSensors().get(0), getScenes().get(0) and getScenes().get(1), so both of
 * those must run before it. The sensor status is the toggle flag: the on rule needs 0 and writes
 * 6, and the off rule needs more than 0 and writes 0. fromRules rebuilds the object from the rule
 * names the bridge returns.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleAction;
import com.philips.lighting.model.rule.PHRuleCondition;
import com.philips.lighting.model.rule.PHSimpleRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleCondition;
import com.philips.lighting.model.sensor.PHGenericStatusSensor;
import com.philips.lighting.model.sensor.PHGenericStatusSensorConfiguration;
import com.philips.lighting.model.sensor.PHGenericStatusSensorState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ColorLoopAutomation extends LightEffect
{
	private final String effect = "ColorLoop";

	public ColorLoopAutomation(final List lightIds)
	{
		super(lightIds);
	}

	/**
	 * True only when the list is non-empty and every rule name begins with the colour-loop prefix;
	 * an empty list gives false, and one foreign rule makes the whole list false.
	 */
	public static boolean hasColorLoopRules(final ArrayList phRules)
	{
		if (!phRules.isEmpty())
		{
			for (final Iterator i = phRules.iterator(); i.hasNext();)
			{
				final PHRule phRule = (PHRule) i.next();
				final String name = phRule.getName();
				if (!name.startsWith("TapApp-Color001-"))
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

	/**
	 * Returns null unless hasColorLoopRules accepts the list; only the first rule's name is read,
	 * since both rules from createRules carry the same name.
	 */
	public static ColorLoopAutomation fromRules(final ArrayList phRules)
	{
		if (!hasColorLoopRules(phRules))
		{
			return null;
		}
		else
		{
			final String name = ((PHRule) phRules.get(0)).getName();
			// The text after the last '-' is what createRules filled with lightIdsToHex of the
			// lights, so hexToLightIds has to undo that encoding.
			final String lightHex = name.substring(name.lastIndexOf('-') + 1);
			return new ColorLoopAutomation(LightEffect.hexToLightIds(lightHex));
		}
	}

	/**
	 * No group is made, because the scenes are recalled through group "0" in createRules.
	 */
	@Override
	public void createGroups()
	{
	}

	@Override
	public void createSensors(final String tapId, final String buttonCode)
	{
		// Clearing first leaves this as the only sensor, which createRules reads at index 0; its
		// status starts at 0, the value the on rule needs.
		clearSensors();
		addSensor(new PHGenericStatusSensor("TapApp-lights-state-" + lightIdsToHex(getLightIds()), "", "0.0.0.1", "TapApp", "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0), new PHGenericStatusSensorConfiguration()));
	}

	/**
	 * Adds a scene that only switches every light on or off according to onOrOff, with no
	 * brightness or colour set.
	 */
	public void createPowerScene(final boolean onOrOff)
	{
		final String prefix = !onOrOff ? "off" : "on";
		final PHScene scene = new PHScene();
		// The id is "on" or "off" plus seconds since the epoch, so it still differs from the
		// "Color" scene made in the same second.
		scene.setSceneIdentifier(prefix + System.currentTimeMillis() / 1000L);
		scene.setName("TapApp-" + getClass().getSimpleName() + "_" + onOrOff);
		scene.setLightIdentifiers(getLightIds());
		final Map states = new HashMap();
		for (final Iterator i = getLightIds().iterator(); i.hasNext();)
		{
			final String lightId = (String) i.next();
			final PHLightState lightState = new PHLightState();
			lightState.setOn(onOrOff);
			states.put(lightId, lightState);
		}

		addScene(new SceneEntry(scene, states));
	}

	@Override
	public void createRules(final String tapId, final String button)
	{
		final PHRule rule001on = new PHRule("TapApp-Color001-" + lightIdsToHex(getLightIds()), "");
		final List conditions001on = new ArrayList();
		// Both rules need the tap's buttonevent to equal the given code and its lastupdated to
		// have changed, so a repeated press of the same button still fires them.
		conditions001on.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, button));
		conditions001on.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_DX, null));
		conditions001on.add(new PHSimpleRuleCondition(getSensors().get(0).getIdentifier(), PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "0"));
		final List actions001on = new ArrayList();
		final PHSimpleRuleAction recallScene001 = new PHSimpleRuleAction();
		recallScene001.setGroupIdentifier("0");
		recallScene001.setSceneIdentifier(getScenes().get(0).scene.getSceneIdentifier());
		actions001on.add(recallScene001);
		final PHRuleAction increaseStatus001 = new PHRuleAction();
		increaseStatus001.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
		increaseStatus001.setMethod("PUT");
		// Any status above 0 marks the loop as running; the off rule's greater-than-0 check looks
		// for this 6.
		increaseStatus001.setBody("{\"status\": 6}");
		actions001on.add(increaseStatus001);
		rule001on.setConditions(conditions001on);
		rule001on.setActions(actions001on);

		final PHRule rule001off = new PHRule("TapApp-Color001-" + lightIdsToHex(getLightIds()), "");
		final List conditions001off = new ArrayList();
		conditions001off.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, button));
		conditions001off.add(new PHSimpleRuleCondition(tapId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_DX, null));
		conditions001off.add(new PHSimpleRuleCondition(getSensors().get(0).getIdentifier(), PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_GT, "0"));
		final List actions001off = new ArrayList();
		final PHSimpleRuleAction recallScene001off = new PHSimpleRuleAction();
		recallScene001off.setGroupIdentifier("0");
		// Index 1 is the off scene that createPowerScene(false) adds after the colour scene.
		recallScene001off.setSceneIdentifier(getScenes().get(1).scene.getSceneIdentifier());

		final PHRuleAction resetStatus = new PHRuleAction();
		resetStatus.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
		resetStatus.setMethod("PUT");
		resetStatus.setBody("{\"status\": 0}");

		actions001off.add(recallScene001off);
		actions001off.add(resetStatus);

		rule001off.setConditions(conditions001off);
		rule001off.setActions(actions001off);

		// Rules are cleared only after both are built, so the list ends with the on rule and then
		// the off rule.
		clearRules();
		addRule(rule001on);
		addRule(rule001off);
	}

	@Override
	public void createScenes()
	{
		clearScenes();
		final PHScene scene = new PHScene();
		scene.setSceneIdentifier("Color" + System.currentTimeMillis() / 1000L);
		scene.setName("TapApp-" + getClass().getSimpleName() + "on");
		scene.setLightIdentifiers(getLightIds());
		// The transition time is in the bridge's units of 100 ms.
		scene.setTransitionTime(1);

		final Map states = new HashMap();
		for (final Iterator i = getLightIds().iterator(); i.hasNext();)
		{
			final String lightId = (String) i.next();
			final PHLightState lightState = new PHLightState();
			lightState.setEffectMode(PHLight.PHLightEffectMode.EFFECT_COLORLOOP);
			lightState.setColorMode(PHLight.PHLightColorMode.COLORMODE_XY);
			lightState.setOn(true);
			states.put(lightId, lightState);
		}

		addScene(new SceneEntry(scene, states));
		// Order matters: the colour scene is index 0 and this off scene is index 1, as createRules
		// expects.
		createPowerScene(false);
	}

	@Override
	public String toString()
	{
		return "TapApp-Color001-: " + getLightIds();
	}
}

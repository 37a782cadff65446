/*
 * Makes a light effect that steps through a list of bridge scenes on repeated presses of one tap
 * button, with a generic status sensor on the bridge holding the current state. The constructor
 * matches the given scene ids against the selected bridge's cached scenes and collects their
 * lights. createSensors and createGroups must run before createRules, because every rule reads the
 * first sensor and the off rule reads the first group. createRules adds one rule per state change;
 * each rule writes the next state to the sensor and then recalls a scene or switches the group
 * off. fromRules rebuilds an instance from rules made this way.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResourcesCache;
import com.philips.lighting.model.PHGroup;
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
import com.philips.lighting.model.sensor.PHSensor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SceneBehaviour extends LightEffect {

	private PHHueSDK hueSdk;
	/**
	 * The scene ids exactly as passed in, including any the bridge cache does not hold.
	 */
	private List sceneIds;
	/**
	 * Only the scenes found in the bridge cache, in the order of sceneIds; ids with no match are
	 * dropped without notice.
	 */
	private List scenes;

	private final String type = "Scene";

	public SceneBehaviour(List sceneIds) {
		super(sceneIds);
		this.hueSdk = PHHueSDK.getInstance();
		this.sceneIds = sceneIds;
		this.scenes = new ArrayList();

		// With no selected bridge or no cache, scenes stays empty and the effect has no lights.
		PHBridge bridge = hueSdk.getSelectedBridge();
		if (bridge != null) {
			PHBridgeResourcesCache cache = bridge.getResourceCache();

			if (cache != null) {
				List allScenes = cache.getAllScenes();

				if(allScenes!=null && sceneIds!=null)
				for (String id : (List<String>)sceneIds) {
					PHScene scene = findScene(allScenes, id);
					if (scene != null) {
						scenes.add(scene);
					}
				}
			}
		}

		setLightIds(lightIdsOf(scenes));
	}

	/**
	 * Example: tapId=2, buttonCode=34 gives ((64)+34)<<6 = 6272, which leaves the low six bits for
	 * the scene index.
	 */
	private int combineIds(int tapId, int buttonCode) {
		return ((tapId << 5) + buttonCode) << 6;
	}

	/**
	 * Adds the scene's position to the shifted tap and button numbers, so tapId "2", buttonCode
	 * "34" and index 1 give 6272 + 1 = 6273. Both strings must be decimal integers, or
	 * Integer.parseInt throws NumberFormatException.
	 */
	private int computeSceneId(String tapId, String buttonCode, int index) {
		return combineIds(Integer.parseInt(tapId),
				Integer.parseInt(buttonCode)) + index;
	}

	/**
	 * Linear search that returns the first scene whose identifier equals sceneId, or null when
	 * none does.
	 */
	private PHScene findScene(List allScenes, String sceneId) {
		Iterator it = allScenes.iterator();
		while (it.hasNext()) {
			PHScene scene = (PHScene) it.next();
			if (scene.getSceneIdentifier().equals(sceneId)) {
				return scene;
			}
		}
		return null;
	}

	/**
	 * currentScene may be null only when nextSceneId is 0, because only the branch that recalls a
	 * scene reads it.
	 */
	private PHRule createRule(String tapId, String buttonCode,
			int currentSceneId, int nextSceneId, PHScene currentScene,
			PHRuleConditionOperator stateCondition) {
		PHRule rule = new PHRule("TapApp-Scene-" + tapId + "." + buttonCode
				+ "-" + nextSceneId + "-" + lightIdsToHex(this.getLightIds()),
				"");

		// The first two conditions make the rule fire only on a fresh press of this button: the
		// button event must equal buttonCode, and its lastupdated value must have changed.
		List conditions = new ArrayList();

		conditions.add(new PHSimpleRuleCondition(tapId,
				PHSimpleRuleAttributeName
						.getByAddressTemplate("/sensors/%s/state/buttonevent"),
				PHRuleConditionOperator.OPERATOR_EQ, buttonCode));

		conditions
				.add(new PHSimpleRuleCondition(
						tapId,
						PHSimpleRuleAttributeName
								.getByAddressTemplate("/sensors/%s/state/lastupdated"),
						PHRuleConditionOperator.OPERATOR_DX, null));

		// The third condition decides which state change this rule handles. EQ matches the exact
		// current state, LT matches any status below the first scene id (the off state 0
		// included), and GT matches any status above the last scene id.
		if (stateCondition == PHRuleConditionOperator.OPERATOR_EQ) {
			conditions.add(new PHSimpleRuleCondition(getSensors().get(0)
					.getIdentifier(), PHSimpleRuleAttributeName
					.getByAddressTemplate("/sensors/%s/state/status"),
					stateCondition, currentSceneId));
		} else if (stateCondition == PHRuleConditionOperator.OPERATOR_LT) {
			int firstSceneId = computeSceneId(tapId, buttonCode, 0);
			conditions.add(new PHSimpleRuleCondition(getSensors().get(0)
					.getIdentifier(), PHSimpleRuleAttributeName
					.getByAddressTemplate("/sensors/%s/state/status"),
					stateCondition, firstSceneId));
		} else if (stateCondition == PHRuleConditionOperator.OPERATOR_GT) {
			int firstSceneId = computeSceneId(tapId, buttonCode, 0);
			int lastSceneId = firstSceneId + getSceneIds().size() - 1;
			conditions.add(new PHSimpleRuleCondition(getSensors().get(0)
					.getIdentifier(), PHSimpleRuleAttributeName
					.getByAddressTemplate("/sensors/%s/state/status"),
					stateCondition, lastSceneId));
		}

		rule.setConditions(conditions);

		List actions = new ArrayList();

		PHRuleAction action = new PHRuleAction();
		// Writing the next state into the status sensor is what moves the cycle on for the next
		// press.
		action.setAddress("/sensors/"+getSensors().get(0).getIdentifier()+"/state");
		action.setMethod("PUT");
		action.setBody("{\"status\": "+nextSceneId +"}");
		actions.add(action);

		// State 0 means off, so the change into it switches off the effect's first group instead
		// of recalling a scene.
		if(nextSceneId==0){
			PHSimpleRuleAction action2 = new PHSimpleRuleAction();
			PHLightState state = new PHLightState();
			state.setOn(false);
			action2.setGroupIdentifier(getGroups().get(0).getIdentifier());
			action2.setLightState(state);
			actions.add(action2);
		}
		else {
			PHSimpleRuleAction action2 = new PHSimpleRuleAction();
			action2.setGroupIdentifier("0");
			action2.setSceneIdentifier(currentScene.getSceneIdentifier());
			actions.add(action2);
		}

		rule.setActions(actions);

		return rule;
	}

	/**
	 * True only when the list is non-empty and every rule's name starts with the prefix that
	 * createRule uses; an empty list gives false.
	 */
	public static boolean hasSceneRules(ArrayList all) {
		if (!all.isEmpty()) {
			Iterator it = all.iterator();

			while (it.hasNext())
				if (!((PHRule) it.next()).getName().startsWith("TapApp-Scene-")) {
					return false;
				}

			return true;
		}

		return false;
	}

	/**
	 * Returns null unless every rule was made by this class; otherwise it recovers the scene ids
	 * and looks them up again on the current bridge.
	 */
	public static SceneBehaviour fromRules(ArrayList all) {
		SceneBehaviour behaviour = null;

		if (!hasSceneRules(all)) {
			return behaviour;
		}

		List sceneIds = sceneIdsOf(all);
		behaviour = new SceneBehaviour(sceneIds);

		return behaviour;
	}

	private static List sceneIdsOf(ArrayList all) {
		List sceneIds = new ArrayList();

		Iterator it = all.iterator();
		while (it.hasNext()) {
			PHRule rule = (PHRule) it.next();
			// The second action is the scene recall or the off command that createRule added. The
			// off command has no scene id, so the null check below skips it.
			PHRuleAction action = rule.getActions().get(1);

			if (action instanceof PHSimpleRuleAction) {
				String sceneId = ((PHSimpleRuleAction) action)
						.getSceneIdentifier();
				// The first scene's LT and GT rules both recall it, so it is taken once.
				if (sceneId != null && !sceneIds.contains(sceneId)) {
					sceneIds.add(sceneId);
				}
			}
		}

		return sceneIds;
	}

	private List lightIdsOf(List scenes) {
		// The set merges lights shared by several scenes, so the returned list has no duplicates
		// and no set order.
		Set lightIds = new HashSet();
		Iterator it = scenes.iterator();
		while (it.hasNext()) {
			PHScene scene = (PHScene) it.next();
			for (String lightId : scene.getLightIdentifiers()) {
				lightIds.add(lightId);
			}
		}

		return new ArrayList(lightIds);
	}

	/**
	 * Replaces any earlier sensors with one status sensor that starts at 0, the off state; tapId
	 * and code are not used.
	 */
	@Override
	public void createSensors(String tapId, String code) {
		clearSensors();

		PHSensor sensor = new PHGenericStatusSensor("TapApp-lights-state-"	+ lightIdsToHex(this.getLightIds()),
				"", "0.0.0.1", "TapApp", "1.0a", "<uniqueId>",
				new PHGenericStatusSensorState(0),
				new PHGenericStatusSensorConfiguration());

		addSensor(sensor);
	}

	/**
	 * Trace with tapId "2", buttonCode "34" and three scenes. Status below 6272 moves to 6272 and
	 * recalls scene 1, and status above 6274 does the same. 6272 moves to 6273 with scene 2, and
	 * 6273 moves to 6274 with scene 3. The closing rule takes 6274 to 0 and turns the lights off.
	 */
	@Override
	public void createRules(String tapId, String buttonCode) {
		clearRules();
		int currentSceneId = 0;
		int index = 0;
		Iterator it = this.scenes.iterator();

		while (it.hasNext()) {

			PHScene scene = (PHScene) it.next();

			int sceneId = computeSceneId(tapId, buttonCode, index);

			// The first scene gets both an LT and a GT rule, so the off state and any out-of-range
			// status lead into it; those operators ignore currentSceneId.
			if (index == 0) {
				addRule(createRule(tapId, buttonCode, currentSceneId, sceneId,
						scene, PHRuleConditionOperator.OPERATOR_LT));
				addRule(createRule(tapId, buttonCode, currentSceneId, sceneId,
						scene, PHRuleConditionOperator.OPERATOR_GT));
			}

			else {
				addRule(createRule(tapId, buttonCode, currentSceneId, sceneId,
						scene, PHRuleConditionOperator.OPERATOR_EQ));
				currentSceneId = sceneId;
			}

			index++;
			currentSceneId = sceneId;
		}

		// With no scenes this is the only rule: it matches status 0 and turns the group off.
		addRule(createRule(tapId, buttonCode, currentSceneId, 0, null,
				PHRuleConditionOperator.OPERATOR_EQ));
	}

	@Override
	public void createScenes() {
	}

	@Override
	public void createGroups() {
		// One group holds every light of the chosen scenes; createRule's off action switches this
		// group off.
		List allLights = getLightIds();

		PHGroup group = new PHGroup("TapApp-light-group-"+ lightIdsToHex(allLights),	"");
		group.setLightIdentifiers(allLights);

		addGroup(group);
	}
	
	
	public List getSceneIds() {
		return sceneIds;
	}
	
	@Override
	public String toString(){
		return "sceneBehaviour "+sceneIds;
	}
}

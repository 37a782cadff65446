/*
 * Builds a button-driven colour cycle on a Hue bridge from two status sensors, one repeating
 * schedule, a set of scenes and nine rules named A to I. A press while idle stores 8 in the first
 * sensor, enables the schedule and shows the start scene. Each schedule tick writes the second
 * sensor, and rules keyed to the first sensor's status step it 8, 9, 10, 11, 8 while sending the
 * next scene. A press while running stores 0, disables the schedule and shows the off scene.
 * createSensors and createScenes must run before createRules, which reads both lists by index.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleAction;
import com.philips.lighting.model.rule.PHRuleCondition;
import com.philips.lighting.model.rule.PHRuleCondition.PHRuleConditionOperator;
import com.philips.lighting.model.rule.PHSimpleRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleCondition;
import com.philips.lighting.model.rule.PHSimpleRuleCondition.PHSimpleRuleAttributeName;
import com.philips.lighting.model.sensor.PHGenericStatusSensor;
import com.philips.lighting.model.sensor.PHGenericStatusSensorConfiguration;
import com.philips.lighting.model.sensor.PHGenericStatusSensorState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChristmasEffect extends LightEffect {

    private final String effectName = "Christmas";

    /**
     * Keeps the given list as the light ids. Whether it holds one id or several changes which
     * scenes createScenes builds and how createRules maps them to ticks.
     */
    public ChristmasEffect(List lightIds) {
        super(lightIds);
    }

    /**
     * Condition on the status of the first sensor (index 0), which holds the cycle state. Every
     * status rule goes through here, so getSensors must already be filled by createSensors.
     */
    private PHRuleCondition statusCondition(PHRuleCondition.PHRuleConditionOperator op, String status) {
        return new PHSimpleRuleCondition(
            this.getSensors().get(0).getIdentifier(), PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"),
            op, status
        );
    }

    /**
     * Each setRuleActions and setRuleConditions overload builds a fresh list in argument order and
     * sets it on the rule. The bridge requires all conditions of a rule to hold before it runs the
     * actions.
     */
    private void setRuleActions(PHRule phRule, PHRuleAction action) {
        List actionList = new ArrayList();

        actionList.add(action);
        phRule.setActions(actionList);
    }

    private void setRuleActions(PHRule phRule, PHRuleAction action, PHRuleAction action2) {
        List actionList = new ArrayList();

        actionList.add(action);
        actionList.add(action2);
        phRule.setActions(actionList);
    }

    private void setRuleActions(PHRule phRule, PHRuleAction action, PHRuleAction action2, PHRuleAction action3) {
        List actionList = new ArrayList();

        actionList.add(action);
        actionList.add(action2);
        actionList.add(action3);
        phRule.setActions(actionList);
    }

    private void setRuleConditions(PHRule phRule, PHRuleCondition condition, PHRuleCondition condition2) {
        List conditionList = new ArrayList();

        conditionList.add(condition);
        conditionList.add(condition2);
        phRule.setConditions(conditionList);
    }

    private void setRuleConditions(PHRule phRule, PHRuleCondition condition, PHRuleCondition condition2,
                                   PHRuleCondition condition3) {
        List conditionList = new ArrayList();

        conditionList.add(condition);
        conditionList.add(condition2);
        conditionList.add(condition3);
        phRule.setConditions(conditionList);
    }

    private void setRuleConditions(PHRule phRule, PHRuleCondition condition, PHRuleCondition condition2,
                                   PHRuleCondition condition3, PHRuleCondition condition4) {
        List conditionList = new ArrayList();

        conditionList.add(condition);
        conditionList.add(condition2);
        conditionList.add(condition3);
        conditionList.add(condition4);
        phRule.setConditions(conditionList);
    }

    /**
     * Returns true only when the list is non-empty and every rule name starts with "TapApp-Xms1"
     * or "TapApp-Xmas001". An empty list gives false, so fromRules never calls list.get(0) on it.
     */
    public static boolean hasOnlyChristmasRules(ArrayList list) {
        if (list.isEmpty()) {
            return false;
        }
        Iterator ruleIt = list.iterator();
        while (ruleIt.hasNext()) {
            PHRule rule = (PHRule) ruleIt.next();
            if (!rule.getName().startsWith("TapApp-Xms1") && !rule.getName().startsWith("TapApp-Xmas001")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changed-since (dx) condition on the lastupdated of the sensor id. Used with tapId, it makes
     * rules A to C react to a fresh press, not to a buttonevent that still holds eventCode.
     */
    private PHRuleCondition lastUpdatedCondition(String id) {
        return new PHSimpleRuleCondition(
            id, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"),
            PHRuleConditionOperator.OPERATOR_DX, null
        );
    }

    /**
     * Returns null unless hasOnlyChristmasRules accepts the list; after that, only the first rule
     * name is read. For "TapApp-Xms1-12:34-A-5" the text after the last '-' is "5", which
     * hexToLightIds turns into lights "1" and "3".
     */
    public static ChristmasEffect fromRules(ArrayList list) {
        //the light ids are encoded as hex after the last '-' of the rule name
        if (!hasOnlyChristmasRules(list)) {
            return null;
        }
        String firstName = ((PHRule) list.get(0)).getName();
        int index = firstName.lastIndexOf('-');
        String idhex = firstName.substring(index + 1);
        return new ChristmasEffect(ChristmasEffect.hexToLightIds(idhex));
    }

    /**
     * Builds a PUT on the first sensor's state. The status goes into the JSON body without quotes,
     * so callers pass a number such as "8", giving {"status": 8}.
     */
    private PHRuleAction sensorStateAction(String status) {
        PHRuleAction sensorAction = new PHRuleAction();
        sensorAction.setAddress("/sensors/" + this.getSensors().get(0).getIdentifier() + "/state");
        sensorAction.setMethod("PUT");
        sensorAction.setBody("{\"status\": " + status + "}");
        return sensorAction;
    }

    private PHRuleCondition buttonEventCondition(String tapId, String eventCode) {
        return new PHSimpleRuleCondition(
            tapId, PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"),
            PHRuleConditionOperator.OPERATOR_EQ, eventCode
        );
    }

    /**
     * enableScheduleAction and disableScheduleAction differ only in their body. Both PUT to the
     * schedule id that createSchedule returned.
     */
    private PHRuleAction enableScheduleAction(String scheduleId) {
        PHRuleAction scheduleAction = new PHRuleAction();
        scheduleAction.setAddress("/schedules/" + scheduleId);
        scheduleAction.setMethod("PUT");
        scheduleAction.setBody("{\"status\": \"enabled\"}");
        return scheduleAction;
    }

    private PHRuleAction disableScheduleAction(String scheduleId) {
        PHRuleAction scheduleAction = new PHRuleAction();
        scheduleAction.setAddress("/schedules/" + scheduleId);
        scheduleAction.setMethod("PUT");
        scheduleAction.setBody("{\"status\": \"disabled\"}");
        return scheduleAction;
    }

    /**
     * Recalls sceneId through group "0", the bridge's group of all lights, so the lights stored in
     * that scene take their saved states.
     */
    private PHRuleAction sceneAction(String sceneId) {
        PHSimpleRuleAction sceneAction = new PHSimpleRuleAction();
        sceneAction.setGroupIdentifier("0");
        sceneAction.setSceneIdentifier(sceneId);
        return sceneAction;
    }

    /**
     * Fires when the first sensor's lastupdated changes, that is after any write of its status.
     * Rules D and E use it.
     */
    private PHRuleCondition firstSensorLastUpdatedCondition() {
        return new PHSimpleRuleCondition(
            this.getSensors().get(0).getIdentifier(),
            PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"),
            PHRuleConditionOperator.OPERATOR_DX, null
        );
    }

    private PHRuleCondition secondSensorLastUpdatedCondition() {
        return new PHSimpleRuleCondition(
            this.getSensors().get(1).getIdentifier(),
            PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"),
            PHRuleConditionOperator.OPERATOR_DX, null
        );
    }

    public String createSchedule(String tapId, String eventCode, String secondSensor) {
        String userName = PHHueSDK.getInstance().getSelectedBridge().getResourceCache().getBridgeConfiguration()
            .getUsername();

        // For tapId "12", eventCode "34" and lights "1","3", the schedule is named
        // "TapApp-Xms1-12:34-timer-5", which shares its prefix with the rule names.
        String scheduleName = "TapApp-Xms1-" + tapId + ":" + eventCode + "-";
        String idhex = "-" + lightIdsToHex(this.getLightIds());

        String body =
            " { \"name\": \"" + scheduleName + "timer" + idhex + "\"," +
            "\"description\" : \"TapApp Christmas\", " +
            "\"time\": \"R/PT00:00:04\"," +
            "\"status\": \"disabled\"," +
            "\"command\": {" +
            "\"address\": \"/api/" + userName + "/sensors/" + secondSensor + "/state\"," +
            "\"method\": \"PUT\"," +
            "\"body\": { \"status\":0 }" +
            "}" +
            "}";
        return BridgeApi.post("/schedules", body);
    }

    /**
     * Adds one scene with the id "x" plus type plus the current epoch second; the prefix keeps the
     * ids of scenes made in the same second apart. A position counter runs 0 to 3 over the lights
     * and wraps, and type picks which positions get colour A (x 0.7, y 0.3) and which get colour B
     * (x 0.2, y 0.7). Lights given neither are left out of the scene. For lights 1 to 5 and type
     * 1, the positions are 0,1,2,3,0, so lights 1 and 5 get A, light 3 gets B, and lights 2 and 4
     * keep their state.
     */
    public void createScene(int type) {
        String prefix = "x" + Integer.toString(type);
        PHScene scene = new PHScene();
        String sceneId = prefix + System.currentTimeMillis() / 1000;

        scene.setSceneIdentifier(sceneId);
        scene.setName("TapApp-" + this.getClass().getSimpleName() + "_" + prefix);

        List sceneLightIds = new ArrayList();
        Map actions = new HashMap();
        int count = 0;

        for (String lightId : this.getLightIds()) {
            boolean first = false;
            boolean second = false;

            // Types 1 to 4 each mark one position A and another B. Any other type (createScenes
            // uses 0) colours every light: positions 0 and 1 get B, positions 2 and 3 get A.
            if (type == 1) {
                first = (count == 0);
                second = (count == 2);
            } else if (type == 2) {
                first = (count == 1);
                second = (count == 3);
            } else if (type == 3) {
                first = (count == 2);
                second = (count == 0);
            } else if (type == 4) {
                first = (count == 3);
                second = (count == 1);
            } else {
                first = (count >= 2);
                second = !first;
            }
            count++;
            count = count % 4;

            PHLightState phLightState = null;
            if (first) {
                phLightState = new PHLightState();
                phLightState.setX(0.7f);
                phLightState.setY(0.3f);
            } else if (second) {
                phLightState = new PHLightState();
                phLightState.setX(0.2f);
                phLightState.setY(0.7f);
            }
            if (phLightState != null) {
                // Only the tick scenes get a transition time of 10; the type 0 start scene keeps
                // the default.
                if (type != 0) {
                    phLightState.setTransitionTime(10);
                }
                phLightState.setOn(true);
                phLightState.setBrightness(127);

                actions.put(lightId, phLightState);
                sceneLightIds.add(lightId);
            }
        }
        // Only coloured lights are listed, matching the keys put into actions.
        scene.setLightIdentifiers(sceneLightIds);
        this.addScene(new SceneEntry(scene, actions));
    }

    @Override
    public void createSensors(String tapId, String eventCode) {
        // Clearing first means repeated calls leave exactly two sensors. Index 0 holds the cycle
        // status and index 1 is the one the schedule writes; the condition and action helpers
        // depend on this order. Both sensors start at status 0, which rule A treats as idle.
        clearSensors();

        //status sensor that holds the current state of this effect

        PHGenericStatusSensor sensor1 = new PHGenericStatusSensor(
            "TapApp-lights-state-" + lightIdsToHex(this.getLightIds()), "", "0.0.0.1", "TapApp", "1.0a",
            "<uniqueId>", new PHGenericStatusSensorState(0), new PHGenericStatusSensorConfiguration()
        );

        this.addSensor(sensor1);

        PHGenericStatusSensor sensor2 = new PHGenericStatusSensor(
            "TapApp-christmas-" + lightIdsToHex(this.getLightIds()), "", "0.0.0.1", "TapApp", "1.0a",
            "<uniqueId>", new PHGenericStatusSensorState(0), new PHGenericStatusSensorConfiguration()
        );

        this.addSensor(sensor2);

    }

    @Override
    public void createRules(String tapId, String eventCode) {
        // Needs createSensors to have run so that index 1 exists. Every call posts a new schedule
        // to the bridge.
        String secondSensor = this.getSensors().get(1).getIdentifier();
        String scheduleId = createSchedule(tapId, eventCode, secondSensor);

        // For tapId "12", eventCode "34" and lights "1","3", rule A is named
        // "TapApp-Xms1-12:34-A-5"; fromRules reads the "5" after the last '-'.
        String scheduleName = "TapApp-Xms1-" + tapId + ":" + eventCode + "-";
        String idhex = "-" + lightIdsToHex(this.getLightIds());

        // Clearing before adding keeps the rule list at exactly the nine rules A to I.
        clearRules();
        // Scene indices follow createScenes: 0 is the off scene, 1 the start scene (type 0), 2 and
        // 3 the first two ticks, and, for several lights, 4 and 5 the last two ticks.
        String offSceneId = this.getScenes().get(0).getSceneId();
        String startSceneId = this.getScenes().get(1).getSceneId();
        String tick1SceneId = this.getScenes().get(2).getSceneId();
        String tick2SceneId = this.getScenes().get(3).getSceneId();
        String tick3SceneId;
        String tick4SceneId;

        // A single light sits at position 0 in every scene, so only types 1 and 3 colour it. Ticks
        // three and four reuse those two scenes, and the light alternates A, B, A, B.
        if (this.getLightIds().size() == 1) {
            tick3SceneId = tick1SceneId;
            tick4SceneId = tick2SceneId;
        } else {
            tick3SceneId = this.getScenes().get(4).getSceneId();
            tick4SceneId = this.getScenes().get(5).getSceneId();
        }

        //a button press starts or stops the cycle; while running, every schedule tick
        //moves the status 8 -> 9 -> 10 -> 11 -> 8 and sends the next scene

        //start from status < 8
        PHRule phRule = new PHRule(scheduleName + "A" + idhex, "");

        //sensor1/state/status < 8 and btnevent matches and was just updated
        PHRuleCondition statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_LT, "8"
        );

        // btnCondition and lastUpdatedCondition are shared by rules A, B and C, so all three need
        // the same fresh press.
        PHRuleCondition btnCondition = buttonEventCondition(tapId, eventCode);

        PHRuleCondition lastUpdatedCondition = lastUpdatedCondition(tapId);

        setRuleConditions(phRule, statusCondition, btnCondition, lastUpdatedCondition);

        // Status 8 is the first running step, so the next schedule tick matches rule F.
        PHRuleAction sensorAction = sensorStateAction("8");

        PHRuleAction scheduleAction = enableScheduleAction(scheduleId);

        PHRuleAction sceneAction = sceneAction(startSceneId);

        setRuleActions(phRule, sensorAction, scheduleAction, sceneAction);

        addRule(phRule);

        //start from status > 11
        phRule = new PHRule(scheduleName + "B" + idhex, "");

        //sensor1/state/status > 11
        statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_GT, "11"
        );

        // B repeats A for a status above 11, so a press starts the cycle from any status outside 8
        // to 11.
        setRuleConditions(phRule, statusCondition, btnCondition, lastUpdatedCondition);

        sensorAction = sensorStateAction("8");

        scheduleAction = enableScheduleAction(scheduleId);

        sceneAction = sceneAction(startSceneId);

        setRuleActions(phRule, sensorAction, scheduleAction, sceneAction);

        addRule(phRule);

        //stop while the cycle is running
        phRule = new PHRule(scheduleName + "C" + idhex, "");

        //sensor1/state/status > 7 and < 12
        statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_GT, "7"
        );

        PHRuleCondition upperStatusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_LT, "12"
        );

        // The two bounds limit C to statuses 8 to 11, the running range, so for one press C never
        // matches together with A or B.
        setRuleConditions(phRule, statusCondition, upperStatusCondition, btnCondition, lastUpdatedCondition);
        //set sensor1 to 0

        sensorAction = sensorStateAction("0");

        scheduleAction = disableScheduleAction(scheduleId);

        sceneAction = sceneAction(offSceneId);

        setRuleActions(phRule, sensorAction, scheduleAction, sceneAction);

        addRule(phRule);

        //disable the schedule once sensor1 changes to a status < 8
        phRule = new PHRule(scheduleName + "D" + idhex, "");

        //sensor1/state/status < 8
        statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_LT, "8"
        );

        //sensor1/state/lastupdated changed
        lastUpdatedCondition = firstSensorLastUpdatedCondition();

        // D also fires after C's own write of 0 and repeats the disable. Together with E, it stops
        // the schedule whenever the status is written to a value outside 8 to 11.
        setRuleConditions(phRule, statusCondition, lastUpdatedCondition);

        scheduleAction = disableScheduleAction(scheduleId);

        setRuleActions(phRule, scheduleAction);

        addRule(phRule);

        //same as above for a status > 11
        phRule = new PHRule(scheduleName + "E" + idhex, "");

        statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_GT, "11"
        );

        lastUpdatedCondition = firstSensorLastUpdatedCondition();

        setRuleConditions(phRule, statusCondition, lastUpdatedCondition);

        scheduleAction = disableScheduleAction(scheduleId);

        setRuleActions(phRule, scheduleAction);

        addRule(phRule);

        //schedule tick: status 8 -> 9
        phRule = new PHRule(scheduleName + "F" + idhex, "");

        statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_EQ, "8"
        );

        //sensor2/state/lastupdated changed by the schedule
        lastUpdatedCondition = secondSensorLastUpdatedCondition();

        setRuleConditions(phRule, statusCondition, lastUpdatedCondition);

        sensorAction = sensorStateAction("9");

        sceneAction = sceneAction(tick1SceneId);

        setRuleActions(phRule, sensorAction, sceneAction);

        addRule(phRule);

        //schedule tick: status 9 -> 10
        phRule = new PHRule(scheduleName + "G" + idhex, "");

        statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_EQ, "9"
        );
        lastUpdatedCondition = secondSensorLastUpdatedCondition();

        setRuleConditions(phRule, statusCondition, lastUpdatedCondition);

        sensorAction = sensorStateAction("10");

        sceneAction = sceneAction(tick2SceneId);

        setRuleActions(phRule, sensorAction, sceneAction);

        addRule(phRule);

        //schedule tick: status 10 -> 11
        phRule = new PHRule(scheduleName + "H" + idhex, "");

        statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_EQ, "10"
        );

        lastUpdatedCondition = secondSensorLastUpdatedCondition();

        setRuleConditions(phRule, statusCondition, lastUpdatedCondition);

        sensorAction = sensorStateAction("11");

        sceneAction = sceneAction(tick3SceneId);

        setRuleActions(phRule, sensorAction, sceneAction);

        addRule(phRule);

        //schedule tick: status 11 -> 8
        phRule = new PHRule(scheduleName + "I" + idhex, "");

        statusCondition = statusCondition(
            PHRuleConditionOperator.OPERATOR_EQ, "11"
        );

        lastUpdatedCondition = secondSensorLastUpdatedCondition();

        setRuleConditions(phRule, statusCondition, lastUpdatedCondition);

        sensorAction = sensorStateAction("8");

        sceneAction = sceneAction(tick4SceneId);

        setRuleActions(phRule, sensorAction, sceneAction);

        addRule(phRule);
    }

    @Override
    public void createScenes() {
        // The off scene must come first because createRules reads it at index 0.
        createOffScene();

        // With one light, types 2 and 4 would colour nothing, so they are not created. Types 1 and
        // 3 give that light A and B.
        if (this.getLightIds().size() == 1) {
            createScene(0);
            createScene(1);
            createScene(3);
        } else {
            createScene(0);
            createScene(1);
            createScene(2);
            createScene(3);
            createScene(4);
        }
    }

    @Override
    public void createGroups() {

    }

    /**
     * The scene id is "off" plus the epoch second. Every light is set off and every light id is
     * listed, unlike createScene, which lists only the coloured lights.
     */
    public void createOffScene() {
        PHScene scene = new PHScene();
        String sceneId = "off" + System.currentTimeMillis() / 1000;

        scene.setSceneIdentifier(sceneId);
        scene.setName("TapApp-" + this.getClass().getSimpleName() + "_off");

        scene.setLightIdentifiers(this.getLightIds());

        Map actions = new HashMap();

        for (String lightId : this.getLightIds()) {
            PHLightState phLightState = new PHLightState();
            phLightState.setOn(false);
            actions.put(lightId, phLightState);
        }
        this.addScene(new SceneEntry(scene, actions));
    }

    @Override
    public String toString() {
        return "TapApp-Xms1: " + getLightIds();
    }
}

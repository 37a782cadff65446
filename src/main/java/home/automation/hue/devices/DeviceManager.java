/*
 * Reads and rewrites button automations on the currently selected Hue bridge, and acts as the
 * app's single entry point for lights, scenes and tap devices. Lookups filter the SDK resource
 * cache by name patterns that embed a sensor identifier and an optional button. applyScenario
 * removes the old schedules, rules and sensors for a button and then saves the new effect's
 * scenes, sensors, groups and rules. Each bridge call is asynchronous, so the calling thread locks
 * a listener, issues the call and waits up to a timeout until that listener's callback wakes it.
 * The errorFlag, lastCreatedId and lastCreatedGroup fields carry callback results back to that
 * waiting thread.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.hue.listener.PHGroupListener;
import com.philips.lighting.hue.listener.PHRuleListener;
import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.hue.listener.PHScheduleListener;
import com.philips.lighting.hue.listener.PHSensorListener;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.PHBridgeResourcesCache;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.PHSchedule;
import com.philips.lighting.model.multisource.PHFactoryLuminaire;
import com.philips.lighting.model.multisource.PHLightSource;
import com.philips.lighting.model.multisource.PHMultiLight;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleCondition;
import com.philips.lighting.model.sensor.PHSensor;

import home.automation.hue.behaviour.BlinkEffect;
import home.automation.hue.behaviour.ChristmasEffect;
import home.automation.hue.behaviour.ColorLoopAutomation;
import home.automation.hue.behaviour.DefaultButtonConfig;
import home.automation.hue.behaviour.DimAutomation;
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.EmptyTap;
import home.automation.hue.behaviour.HalloweenBehaviour;
import home.automation.hue.behaviour.LightEffect;
import home.automation.hue.behaviour.OnOffDimBehaviour;
import home.automation.hue.behaviour.OnOffTap;
import home.automation.hue.behaviour.RandomTap;
import home.automation.hue.behaviour.SceneBehaviour;
import home.automation.hue.behaviour.SceneEntry;
import home.automation.hue.behaviour.SceneTap;
import home.automation.hue.behaviour.ButtonSwitchBehaviour;
import home.automation.hue.behaviour.ToggleTap;
import home.automation.hue.callback.ChangeListener;
import home.automation.hue.callback.DeviceObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives connection events from ConnectionManager and passes them on to registered
 * ChangeListeners.
 */
public class DeviceManager implements DeviceObserver {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static DeviceManager instance = null;
    /**
     * Field initializers run before the constructor body, so this reference and the listeners list
     * exist before the constructor registers with the ConnectionManager.
     */
    private ConnectionManager connectionManager = ConnectionManager.getInstance();
    /**
     * Raw list holding ChangeListener objects; notifyListeners casts it back to
     * List<ChangeListener> when it iterates.
     */
    private List listeners = new ArrayList();
    private PHHueSDK hueSdk = PHHueSDK.getInstance();
    /**
     * SensorListener fills this with each created sensor's id, and RuleCreateListener.onError for
     * error code 7. applyScenario resets it before each sensor it creates, then reads it as the
     * identifier of that sensor.
     */
    String lastCreatedId = "";
    /**
     * groupListener.onCreated sets this. applyScenario resets it before each group it creates.
     */
    PHGroup lastCreatedGroup = null;
    private final String appName = "TapApp";

    /**
     * Registering here means building the instance also subscribes it to connection events.
     */
    private DeviceManager() {
        connectionManager.addListener(this);
    }

    // Retrieves an instance of the DeviceManager
    public static DeviceManager getInstance() {
        // The first caller builds the instance, which also subscribes it to connection events;
        // later callers get that same object.
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * No duplicate check: a listener added twice is notified twice for each connection event.
     */
    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Detects the <code>LightEffect</code> assigned to a Tap.
     * The effect is constructed from the rules bound to the given sensor.
     *
     * @param identifier identifier of the Tap
     * @return the <code>LightEffect</code> found for the sensor.
     */
    public LightEffect buildScenario(String identifier, String button) {
        // Stays null when none of the checks below recognises the rule set.
        LightEffect result = null;

        // Passing a null button collects the rules of every button on this sensor.
        ArrayList rulesList = getRulesFor(identifier, button);
        // The checks run in a fixed order and the first one that accepts the rules decides the
        // effect type, so reordering them can change which effect a rule set is read as.
        if (BlinkEffect.hasOnlyBlinkRules(rulesList)) {
            result = BlinkEffect.fromRules(rulesList);
        } else if (OnOffTap.hasOnOffRules(rulesList)) {
            result = OnOffTap.fromRules(rulesList);
        } else if (ColorLoopAutomation.hasColorLoopRules(rulesList)) {
            result = ColorLoopAutomation.fromRules(rulesList);
        } else if (DimAutomation.hasDimRules(rulesList)) {
            result = DimAutomation.fromRules(rulesList);
        } else if (RandomTap.hasRandomRules(rulesList)) {
            result = RandomTap.fromRules(rulesList);
        } else if (SceneBehaviour.hasSceneRules(rulesList)) {
            result = SceneBehaviour.fromRules(rulesList);
        } else if (EmptyTap.hasNoRules(rulesList)) {
            // Reached only when none of the six checks above accepted the rules; the empty effect
            // gets the name "Nothing" and a null second argument.
            result = EffectFactory.createEmptyEffect("Nothing", null);
        } else if (SceneTap.matchesTapRules(rulesList)) {
            result = SceneTap.fromRules(rulesList);
        } else if (HalloweenBehaviour.ownsAllRules(rulesList)) {
            result = HalloweenBehaviour.fromRules(rulesList);
        } else if (ChristmasEffect.hasOnlyChristmasRules(rulesList)) {
            result = ChristmasEffect.fromRules(rulesList);
        } else if (OnOffDimBehaviour.ownsAllRules(rulesList)) {
            result = OnOffDimBehaviour.fromRules(rulesList);
        } else if (ToggleTap.hasToggleRules(rulesList)) {
            result = ToggleTap.fromRules(rulesList);
        }

        return result;
    }

    // Call-back method for DeviceObserver interface
    @Override
    public void onConnected() {
        // Both connection events are forwarded the same way; listeners are only told that devices
        // changed, not why.
        notifyListeners();
    }

    // Call-back method for DeviceObserver interface
    @Override
    public void onConnectionLost() {
        notifyListeners();
    }

    /**
     * Callback for rule creation in applyScenario; onSuccess and onError both wake the thread
     * waiting on this object, and onError with code 7 records an id in lastCreatedId.
     */
    private class RuleCreateListener implements PHRuleListener {

        @Override
        public void onStateUpdate(Map<String, String> stringStringMap, List<PHHueError> list) {
            Log.d("HADeviceManager", "PHRuleListener - onStateUpdate: " + stringStringMap + ", " + list);
        }

        @Override
        public void onReceivingRuleDetails(PHRule phRule) {
            Log.d("HADeviceManager", "PHRuleListener - onReceivingRuleDetails: " + phRule);
        }

        @Override
        public void onRuleReceived(List<PHRule> list) {
            Log.d("HADeviceManager", "PHRuleListener - onRuleReceived: " + list);
        }

        @Override
        public void onSuccess() {
            Log.d("HADeviceManager", "PHRuleListener - onSuccess");
            // The creating thread holds this monitor until its wait releases it, so this notifyAll
            // cannot run before that thread has started waiting.
            synchronized (this) {
                notifyAll();
            }
        }

        /**
         * This field belongs to the listener and is separate from the manager's errorFlag of the
         * same name.
         */
        boolean errorFlag = false;

        @Override
        public void onError(int code, String message) {
            Log.d("HADeviceManager", "PHRuleListener - onError: " + code + ", " + message);
            // auto generated rules, send from the bridge
            if (code == 7) {
                // Keeps the text after the last '-' of the bridge message, using the same suffix
                // rule that extractId applies to resource names.
                lastCreatedId = extractId(message);
            }

            errorFlag = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Used by removeAllSensors both as the deleteSensor callback and as the lock it waits on.
     */
    private PHSensorListener sensorListener = new SensorDeleteListener(this);

    /**
     * Used by removeAllSchedules and cleanUpAll as the removeSchedule callback and as their lock;
     * both onSuccess and onError wake the waiting thread.
     */
    private PHScheduleListener scheduleListener = new PHScheduleListener() {
        @Override
        public void onSuccess() {
            Log.d("HADeviceManager", "PHScheduleListener - onSuccess");
            // Locks the field's object, which is the same object the removing thread waits on.
            synchronized (scheduleListener) {
                scheduleListener.notifyAll();
            }
        }

        @Override
        public void onStateUpdate(Map<String, String> map, List<PHHueError> list) {
            Log.d("HADeviceManager", "PHScheduleListener - onStateUpdate" + map);
        }

        @Override
        public void onReceivingSchedules(List<PHSchedule> list) {
            Log.d("HADeviceManager", "PHScheduleListener - onError");
        }

        @Override
        public void onReceivingScheduleDetails(PHSchedule phSchedule) {
            Log.d("HADeviceManager", "PHScheduleListener - onReceivingScheduleDetails");
        }

        @Override
        public void onError(int code, String message) {
            Log.d("HADeviceManager", "PHScheduleListener - onError: " + code + ", " + message);
            // Sets the manager's errorFlag, which removeAllSchedules reads after its wait to
            // decide whether to retry the removal once.
            errorFlag = true;

            synchronized (scheduleListener) {
                scheduleListener.notifyAll();
            }
        }
    };

    /**
     * Returns the first cached group whose name matches exactly, or null when there is no selected
     * bridge, no cache or no match; applyScenario uses it to reuse a group instead of creating a
     * new one.
     */
    private PHGroup findGroup(String name) {
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();

            if (cache != null) {
                for (PHGroup group : cache.getAllGroups()) {
                    if (group.getName().equals(name)) {
                        return group;
                    }
                }
            }
        }
        return null;
    }

    /*
     * Save the rules
     * ---------------------------------------------------------------------------------------------
     */
    private PHRuleListener createRuleListener = new RuleCreateListener();
    /**
     * Waited on when applyScenario creates sensors; cleanUpUnusedSensors and cleanUpAll also pass
     * it to deleteSensor without waiting.
     */
    private PHSensorListener sensorCreateListener = new SensorListener(this);

    /**
     * Callback and lock for group creation in applyScenario; cleanUpUnusedGroups and cleanUpAll
     * pass it to deleteGroup without waiting.
     */
    private PHGroupListener groupListener = new PHGroupListener() {
        @Override
        public void onSuccess() {
            Log.d("HADeviceManager", "GroupCreationListener - onSuccess");
            synchronized (groupListener) {
                groupListener.notifyAll();
            }
        }

        @Override
        public void onError(int code, String message) {
            // No notifyAll here, so after a failed createGroup the waiting thread resumes only
            // when its 10-second wait runs out.
            Log.d("HADeviceManager", "GroupCreationListener - onError: " + code + ", " + message);
        }

        @Override
        public void onStateUpdate(Map<String, String> map, List<PHHueError> list) {
            Log.d("HADeviceManager", "GroupCreationListener - onStateUpdate: " + map + ", " + list);
        }

        @Override
        public void onCreated(PHGroup phGroup) {
            Log.d("HADeviceManager", "GroupCreationListener - onCreated: " + phGroup);
            // Stored before onSuccess wakes the waiter, which then reads lastCreatedGroup to learn
            // the group's bridge identifier.
            lastCreatedGroup = phGroup;
        }

        @Override
        public void onReceivedAllGroups(List<PHBridgeResource> list) {
            Log.d("HADeviceManager", "GroupCreationListener - onReceivedAllGroups");
        }

        @Override
        public void onReceivedGroupDetails(PHGroup phGroup) {
            Log.d("HADeviceManager", "GroupCreationListener - onReceivedGroupDetails");
        }

        @Override
        public void onAttributesUpdated(PHGroup phGroup) {
            Log.d("HADeviceManager", "GroupCreationListener - onAttributesUpdated");
        }
    };

    /**
     * Callback and lock for saveScene and saveLightState in applyScenario; only onSuccess wakes
     * the waiter, so an error lets the wait run to its timeout.
     */
    private PHSceneListener sceneListener = new PHSceneListener() {
        @Override
        public void onSuccess() {
            Log.d("HADeviceManager", "sceneListener - onSuccess");
            synchronized (sceneListener) {
                sceneListener.notifyAll();
            }
        }

        @Override
        public void onError(int code, String message) {
            Log.d("HADeviceManager", "sceneListener - onError: " + code + ", " + message);
        }

        @Override
        public void onStateUpdate(Map<String, String> map, List<PHHueError> list) {
            Log.d("HADeviceManager", "sceneListener - onStateUpdate: " + map + ", " + list);
        }

        @Override
        public void onSceneReceived(PHScene phScene) {
            Log.d("HADeviceManager", "sceneListener - onSceneReceived: " + phScene);
        }
    };


    /**
     * Collects matching entries from four cache queries: schedules and timers, each fetched with
     * false and with true, appended in that order.
     */
    public ArrayList<PHSchedule> getSchedulesFor(String identifier, String button) {
        ArrayList result = new ArrayList();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();

            if (cache != null) {
                for (PHSchedule schedule : cache.getAllSchedules(false)) {
                    if (matchesSchedule(schedule, identifier, button)) {
                        result.add(schedule);
                    }
                }
                for (PHSchedule schedule : cache.getAllSchedules(true)) {
                    if (matchesSchedule(schedule, identifier, button)) {
                        result.add(schedule);
                    }
                }
                for (PHSchedule schedule : cache.getAllTimers(false)) {
                    if (matchesSchedule(schedule, identifier, button)) {
                        result.add(schedule);
                    }
                }
                for (PHSchedule schedule : cache.getAllTimers(true)) {
                    if (matchesSchedule(schedule, identifier, button)) {
                        result.add(schedule);
                    }
                }
            }
        }
        return result;
    }

    /**
     * With identifier "5" and button "2" the pattern is "TapApp.*-5:2.*"; with a null button it is
     * "TapApp.*-5:.*", which accepts every button of sensor 5. String.matches must cover the whole
     * name.
     */
    private boolean matchesSchedule(PHSchedule phSchedule, String identifier, String button) {
        String scheduleName = phSchedule.getName();
        String pattern = "TapApp.*-" + identifier + ":.*";
        if (button != null) {
            pattern = "TapApp.*-" + identifier + ":" + button + ".*";
        }
        return scheduleName.matches(pattern);
    }

    /**
     * A rule is returned when its name or one of its conditions ties it to the sensor and button;
     * see matchesRule.
     */
    public ArrayList<PHRule> getRulesFor(String identifier, String button) {
        ArrayList result = new ArrayList();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                for (PHRule rule : cache.getAllRules()) {
                    if (matchesRule(rule, identifier, button)) {
                        result.add(rule);
                    }
                }
            }
        }
        return result;
    }

    /**
     * A rule matches either by name, using the same pattern as schedules and sensors, or by a
     * condition on this sensor's state.
     */
    private boolean matchesRule(PHRule rule, String identifier, String button) {
        String pattern = "TapApp.*-" + identifier + ":.*";
        if (button != null) {
            pattern = "TapApp.*-" + identifier + ":" + button + ".*";
        }

        if (rule.getName().matches(pattern)) {
            return true;
        }
        // also match rules whose conditions refer to the sensor's state
        for (PHRuleCondition condition : rule.getConditions()) {
            // Finds conditions whose address contains "/sensors/<identifier>/state/", so rules
            // that refer to the sensor are found even when their names lack the app's naming
            // pattern.
            if (condition.getAddress().contains("/sensors/" + identifier + "/state/")) {
                // The condition value is turned into a string with "" + value, so a value of 2
                // matches button "2"; a null button accepts any such condition.
                if (button == null || button.equals("" + condition.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns everything after the last '-': "a-b-7" gives "7". With no '-', lastIndexOf returns
     * -1 and the whole string comes back.
     */
    private static String extractId(String name) {
        int ix = name.lastIndexOf('-');
        return name.substring(ix + 1);
    }

    /**
     * Removes the matching schedules one at a time, waiting up to 10 seconds for each removal's
     * callback. If that callback reports an error, it pauses one second and tries the removal once
     * more.
     */
    private void removeAllSchedules(String identifier, String button) {
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {

            ArrayList<PHSchedule> schedulesFor = getSchedulesFor(identifier, button);
            Log.d("HADeviceManager", "removeAllSchedules, removing " + schedulesFor.size() + " schedulesFor for button " + button);
            for (PHSchedule schedule : schedulesFor) {

                // The lock is taken before removeSchedule, so the callback's notifyAll cannot run
                // until this thread is waiting; an interrupt drops the current schedule and moves
                // on to the next.
                synchronized (scheduleListener) {
                    try {
                        // Cleared before each removal so an error from an earlier schedule cannot
                        // trigger a retry for this one.
                        errorFlag = false;
                        bridge.removeSchedule(schedule.getIdentifier(), scheduleListener);
                        scheduleListener.wait(10000);
                        if (errorFlag) {
                            errorFlag = false;
                            Thread.sleep(1000);
                            bridge.removeSchedule(schedule.getIdentifier(), scheduleListener);
                            scheduleListener.wait(10000);
                        }
                    } catch (InterruptedException x) {
                    }
                }
            }
        }
    }

    /**
     * Deletes every rule matched by getRulesFor, by name or by condition. It uses the same wait,
     * one-second pause and single-retry sequence as removeAllSchedules, with RuleDeleteListener
     * setting the errorFlag.
     */
    private void removeAllRules(String identifier, String button) {
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {

            ArrayList<PHRule> rules = getRulesFor(identifier, button);
            Log.d("HADeviceManager", "removeAllRules, removing " + rules.size() + " rules for button " + button);
            for (PHRule rule : rules) {

                synchronized (ruleListener) {
                    try {
                        errorFlag = false;
                        bridge.deleteRule(rule.getIdentifier(), ruleListener);
                        ruleListener.wait(10000);
                        if (errorFlag) {
                            errorFlag = false;
                            Thread.sleep(1000);
                            bridge.deleteRule(rule.getIdentifier(), ruleListener);
                            ruleListener.wait(10000);
                        }
                    } catch (InterruptedException x) {
                    }
                }
            }
        }
    }

    /**
     * The delete-rule callback receives this manager so that its onError can set errorFlag.
     */
    private PHRuleListener ruleListener = new RuleDeleteListener(this);

    /**
     * Deletes sensors whose names match the identifier and button, following the same lock, wait
     * and single-retry steps as removeAllSchedules.
     */
    private void removeAllSensors(String identifier, String button) {
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            ArrayList<PHSensor> sensors = getSensorsFor(identifier, button);
            Log.d("HADeviceManager", "removeAllSensors, removing " + sensors.size() + " sensors for button " + button);
            for (PHSensor sensor : sensors) {

                synchronized (sensorListener) {
                    try {
                        errorFlag = false;
                        bridge.deleteSensor(sensor.getIdentifier(), sensorListener);
                        sensorListener.wait(10000);
                        if (errorFlag) {
                            errorFlag = false;
                            Thread.sleep(1000);
                            bridge.deleteSensor(sensor.getIdentifier(), sensorListener);
                            sensorListener.wait(10000);
                        }
                    } catch (InterruptedException x) {
                    }
                }
            }
        }
    }

    /**
     * Filters by name only, unlike getRulesFor, which also inspects rule conditions.
     */
    public ArrayList<PHSensor> getSensorsFor(String identifier, String button) {
        ArrayList result = new ArrayList();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();

            if (cache != null) {
                for (PHSensor sensor : cache.getAllSensors()) {
                    if (matchesSensor(sensor, identifier, button)) {
                        result.add(sensor);
                    }
                }
            }
        }
        return result;
    }

    private boolean matchesSensor(PHSensor phSensor, String identifier, String button) {
        String sensorName = phSensor.getName();
        String pattern = "TapApp.*-" + identifier + ":.*";
        if (button != null) {
            pattern = "TapApp.*-" + identifier + ":" + button + ".*";
        }

        return sensorName.matches(pattern);
    }

    /**
     * Package-visible so RuleDeleteListener can set it. scheduleListener also sets it, and the
     * remove methods clear it before each delete and before their single retry.
     */
    boolean errorFlag = false;

    // delete all tap sensors that no rule refers to.
    private void cleanUpUnusedSensors() {
        // Considers only sensors whose manufacturer name is "TapApp" and compares name suffixes
        // after the last '-'.
        Log.d("HADeviceManager", "CleanUp unused sensors");
        List<PHSensor> sensors = getTapSensors();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                for (PHSensor sensor : sensors) {
                    String sensorId = extractId(sensor.getName());
                    boolean remove = true;

                    for (PHRule rule : cache.getAllRules()) {
                        String ruleId = extractId(rule.getName());
                        // A sensor named "TapApp-x-9" is kept when any rule name also ends in
                        // "-9"; the loop keeps scanning even after a match is found.
                        if (sensorId != null && sensorId.equals(ruleId)) {
                            remove = false;
                        }
                    }

                    if (remove) {
                        Log.d("HADeviceManager", "Delete sensor: " + sensor.getName());
                        // The delete is sent without waiting, so this method returns before the
                        // bridge has confirmed any of the deletions.
                        bridge.deleteSensor(sensor.getIdentifier(), sensorCreateListener);
                    }
                }
            }
        }
    }

    /**
     * Same suffix test as cleanUpUnusedSensors, applied to groups whose names start with "TapApp";
     * the deletions are not awaited.
     */
    private void cleanUpUnusedGroups() {
        Log.d("HADeviceManager", "CleanUp unused groups");
        List<PHGroup> groups = getTapGroups();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                for (PHGroup group : groups) {
                    String groupId = extractId(group.getName());
                    boolean remove = true;

                    for (PHRule rule : cache.getAllRules()) {
                        String ruleId = extractId(rule.getName());
                        if (groupId != null && groupId.equals(ruleId)) {
                            remove = false;
                        }
                    }

                    if (remove) {
                        Log.d("HADeviceManager", "Delete group: " + group.getName());
                        bridge.deleteGroup(group.getIdentifier(), groupListener);
                    }
                }
            }
        }
    }

    /**
     * Selects tap sensors by manufacturer name, while groups, rules and schedules are selected by
     * name prefix.
     */
    private List<PHSensor> getTapSensors() {
        List<PHSensor> taps = new ArrayList();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                for (PHSensor tap : cache.getAllSensors()) {
                    if (tap.getManufacturerName().equals("TapApp")) {
                        taps.add(tap);
                    }
                }
            }
        }
        return taps;
    }

    /**
     * Reads only getAllTimers(true), so schedules from the other three cache queries used in
     * getSchedulesFor are not included here.
     */
    private List<PHSchedule> getTapSchedules() {
        List<PHSchedule> result = new ArrayList();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                Log.d("HADeviceManager", "##### schedule: ");
                for (PHSchedule schedule : cache.getAllTimers(true)) {

                    Log.d("HADeviceManager", "##### schedule: " + schedule.getName());

                    if (schedule.getName().startsWith("TapApp")) {
                        result.add(schedule);
                    }
                }
            }
        }
        return result;
    }

    private List<PHGroup> getTapGroups() {
        List<PHGroup> taps = new ArrayList();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                for (PHGroup tap : cache.getAllGroups()) {
                    if (tap.getName().startsWith("TapApp")) {
                        taps.add(tap);
                    }
                }
            }
        }
        return taps;
    }

    private List<PHRule> getTapRules() {
        List<PHRule> taps = new ArrayList();
        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                for (PHRule tap : cache.getAllRules()) {
                    if (tap.getName().startsWith("TapApp")) {
                        taps.add(tap);
                    }
                }
            }
        }
        return taps;
    }

    /**
     * Reports how full the bridge is as the largest of three ratios, rule conditions plus actions
     * out of 800, groups out of 16 and sensors out of 64, capped at 100. It returns 0 when there
     * is no bridge or cache.
     */
    public int getRulesUsedPercent() {

        int conditions_action_cnt = 0;
        int group_cnt = 0;
        int sensor_cnt = 0;

        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                for (PHRule rule : cache.getAllRules()) {
                    conditions_action_cnt += rule.getConditions().size();
                    conditions_action_cnt += rule.getActions().size();
                }
                group_cnt = cache.getAllGroups().size();
                sensor_cnt = cache.getAllSensors().size();
                Log.d("HADeviceManager", "conditions_action_cnt: " + conditions_action_cnt);
                Log.d("HADeviceManager", "group_cnt: " + group_cnt);
                Log.d("HADeviceManager", "sensor_cnt: " + sensor_cnt);
            }
        }

        final int conditions_action_total = 800;
        final int group_total = 16;
        final int sensor_total = 64;

        // Integer division truncates each ratio. For example, 200 conditions and actions give 25,
        // 4 groups give 25 and 32 sensors give 50, so the result is 50.
        int percent = (Math.max(Math.max(conditions_action_cnt * 100 / conditions_action_total, group_cnt * 100 / group_total), sensor_cnt * 100 / sensor_total));
        if (percent > 100) percent = 100;
        Log.d("HADeviceManager", "Rules used: " + percent);
        return percent;
    }

    /**
     * Removes all of the app's rules, sensors, groups and timers from the bridge, regardless of
     * which tap they belong to. All four lists are collected first, before any delete is sent.
     */
    public void cleanUpAll() {
        Log.d("HADeviceManager", "CleanUp all tapApp rules, sensors and groups");
        List<PHRule> rules = getTapRules();
        List<PHGroup> groups = getTapGroups();
        List<PHSensor> sensors = getTapSensors();
        List<PHSchedule> schedules = getTapSchedules();

        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                // Rule and schedule deletions are awaited one by one for up to 10 seconds each;
                // sensor and group deletions are sent without waiting.
                for (PHRule rule : rules) {
                    synchronized (ruleListener) {
                        try {
                            bridge.deleteRule(rule.getIdentifier(), ruleListener);
                            ruleListener.wait(10000);
                        } catch (InterruptedException x) {
                        }
                    }
                }

                for (PHSensor sensor : sensors) {
                    bridge.deleteSensor(sensor.getIdentifier(), sensorCreateListener);
                }

                for (PHGroup group : groups) {
                    bridge.deleteGroup(group.getIdentifier(), groupListener);
                }

                for (PHSchedule schedule : schedules) {
                    synchronized (scheduleListener) {
                        try {
                            bridge.removeSchedule(schedule.getIdentifier(), scheduleListener);
                            scheduleListener.wait(10000);
                        } catch (InterruptedException x) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list when not connected. Otherwise it returns the cache's lights followed
     * by the lights of every light source in each PHFactoryLuminaire multi-light.
     */
    public List getLights() {
        Log.d("HADeviceManager", "Fetching lights");
        List<PHLight> all = new ArrayList();
        if (connectionManager.isConnected()) {
            PHBridge bridge = hueSdk.getSelectedBridge();
            if (bridge != null) {
                PHBridgeResourcesCache cache = bridge.getResourceCache();
                if (cache != null) {
                    all = cache.getAllLights();
                    for (PHMultiLight multiLight : cache.getAllMultiLights()) {
                        if (multiLight instanceof PHFactoryLuminaire) {
                            for (PHLightSource lightSource : ((PHFactoryLuminaire) multiLight).getLightSources()) {
                                for (PHLight light : lightSource.getLights()) {
                                    all.add(light);
                                }
                            }
                        }
                    }
                }
            }
        }
        return all;
    }

    /**
     * Returns 0 when not connected or no bridge is selected; Integer.parseInt throws
     * NumberFormatException when the version text is not a plain integer.
     */
    public int getSoftwareVersion() {
        int result = 0;
        if (connectionManager.isConnected()) {
            PHBridge bridge = hueSdk.getSelectedBridge();
            if (bridge != null) {
                PHBridgeResourcesCache cache = bridge.getResourceCache();

                PHBridgeConfiguration config = cache.getBridgeConfiguration();

                result = Integer.parseInt(config.getSoftwareVersion());
            }
        }

        return result;
    }

    /**
     * Returns a list containing the scenes connected to this bridge. If a scene has been created by
     * the system - scene names starting with 'TapApp-' - this scene is excluded in the result list.
     *
     * @return List<PHScene> a list of scene objects connected to the bridge.
     */
    public List getScenes() {
        // The list stays empty when not connected, or when there is no bridge or cache.
        Log.d("HADeviceManager", "Fetching scenes");
        List<PHScene> all = new ArrayList();
        if (connectionManager.isConnected()) {
            PHBridge bridge = hueSdk.getSelectedBridge();
            if (bridge != null) {
                PHBridgeResourcesCache cache = bridge.getResourceCache();
                if (cache != null) {
                    all = new ArrayList();
                    for (PHScene scene : cache.getAllScenes()) {
                        if (!scene.getName().startsWith("TapApp-")) {
                            all.add(scene);
                        }
                    }
                }
            }
        }
        return all;
    }

    /**
     * True as soon as one TapApp rule's name begins with "TapApp-Xms1".
     */
    public boolean hasXms1Rule() {
        boolean result = false;
        for (PHRule rule : getTapRules()) {
            if (rule.getName().startsWith("TapApp-Xms1")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same prefix test as hasXms1Rule, using "TapApp-Hallo001".
     */
    public boolean hasHallo001Rule() {
        boolean result = false;
        for (PHRule rule : getTapRules()) {
            if (rule.getName().startsWith("TapApp-Hallo001")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Wraps every sensor of type "ZGPSwitch" in a behaviour object. Sensors whose unique id
     * contains "00:00:00:00:00:50" get a DefaultButtonConfig, and all others get a
     * ButtonSwitchBehaviour.
     */
    public List getTapDevices() {
        List result = new ArrayList();

        if (connectionManager.isConnected()) {
            PHBridge bridge = hueSdk.getSelectedBridge();
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            List<PHSensor> sensors = cache.getAllSensors();

            Log.d("HADeviceManager", "Fetching tap devices");
            for (PHSensor phSensor : sensors) {
                if (phSensor.getTypeAsString().equals("ZGPSwitch")) {
                    // found tap devices
                    if (phSensor.getUniqueId().contains("00:00:00:00:00:50")) {
                        result.add(new DefaultButtonConfig(phSensor.getIdentifier(), phSensor.getUniqueId(), phSensor.getName()));
                    } else {
                        result.add(new ButtonSwitchBehaviour(phSensor.getIdentifier(), phSensor.getUniqueId(), phSensor.getName()));
                    }
                }
            }
            if (result.isEmpty()) {
            }
        }

        return result;
    }

    /**
     * Called on the thread that delivered the connection event.
     */
    private void notifyListeners() {
        Log.d("HADeviceManager", "notify all " + listeners.size() + " listeners");
        for (ChangeListener listener : (List<ChangeListener>) listeners) {
            listener.onDevicesChanged();
        }
    }

    /**
     * Replaces a button's automation. The old schedules, rules and sensors are always removed
     * first, even when the method later returns false. After that it saves scenes with their light
     * states, reuses or creates sensors and groups, creates the rules, and deletes app sensors and
     * groups that no rule refers to. A null automation only clears the button.
     */
    public boolean applyScenario(String identifier, String button, LightEffect automation) {

        // Removal runs in the order schedules, then rules, then sensors, and each step waits on
        // its own listener.
        removeAllSchedules(identifier, button);
        removeAllRules(identifier, button);
        removeAllSensors(identifier, button);

        PHBridge bridge = hueSdk.getSelectedBridge();
        if (bridge != null) {
            if (automation != null) {
                automation.createScenes();
                for (SceneEntry sceneEntry : automation.getScenes()) {
                    synchronized (sceneListener) {
                        try {
                            // Each scene must be saved before its light states, since
                            // saveLightState is given the scene's identifier.
                            bridge.saveScene(sceneEntry.scene, sceneListener);
                            sceneListener.wait(10000);

                        } catch (InterruptedException x) {
                        }
                    }
                    for (Map.Entry<String, PHLightState> lightEntry : sceneEntry.lightStates.entrySet()) {
                        synchronized (sceneListener) {
                            try {
                                // Each light state gets a shorter 2-second wait instead of the 10
                                // seconds used elsewhere.
                                bridge.saveLightState(lightEntry.getValue(), lightEntry.getKey(), sceneEntry.scene.getSceneIdentifier(), sceneListener);
                                sceneListener.wait(2000);

                            } catch (InterruptedException x) {
                            }
                        }
                    }
                }

                // Taken once before the loop, so sensors created in this loop are not in this
                // list.
                List<PHSensor> existingSensors = getTapSensors();


                // reuse existing sensors by name, create the missing ones
                automation.createSensors(identifier, button);
                for (PHSensor sensor : automation.getSensors()) {
                    synchronized (sensorCreateListener) {
                        try {
                            String sensorName = sensor.getName();
                            PHSensor match = null;
                            // Sensors are matched by exact name; a match lends its bridge
                            // identifier and nothing new is created.
                            for (PHSensor keepSensor : existingSensors) {
                                if (keepSensor.getName().equals(sensorName)) {
                                    match = keepSensor;
                                    break;
                                }
                            }
                            if (match != null) {
                                sensor.setIdentifier(match.getIdentifier());
                            } else {
                                Log.d("HADeviceManager", "CreateSensor: " + sensor.getName());
                                lastCreatedId = "";
                                bridge.createSensor(sensor, sensorCreateListener);
                                sensorCreateListener.wait(10000);
                                // Takes whatever lastCreatedId holds when the wait ends: no id if
                                // the creation failed or timed out.
                                sensor.setIdentifier(lastCreatedId);
                            }
                        } catch (InterruptedException x) {
                        }
                    }
                }

                // Groups are built after sensors and follow the same reuse-by-name rule through
                // findGroup.
                automation.createGroups();
                for (PHGroup group : automation.getGroups()) {

                    PHGroup existingGroup = findGroup(group.getName());
                    if (existingGroup != null) {
                        group.setIdentifier(existingGroup.getIdentifier());
                    } else {
                        synchronized (groupListener) {
                            try {
                                Log.d("HADeviceManager", "CreateGroup: " + group.getName());
                                lastCreatedGroup = null;
                                // lastCreatedGroup was cleared just before this call, so a
                                // non-null value after the wait belongs to this creation.
                                bridge.createGroup(group.getName(), group.getLightIdentifiers(), groupListener);
                                groupListener.wait(10000);
                                // If the creation failed or timed out, the group keeps its own
                                // identifier.
                                if (lastCreatedGroup != null) {
                                    group.setIdentifier(lastCreatedGroup.getIdentifier());
                                }
                            } catch (InterruptedException x) {
                            }
                        }
                    }
                }


                // createRules is called only after the sensors and groups have been given their
                // bridge identifiers above.
                automation.createRules(identifier, button);
                for (PHRule rule : automation.getRules()) {
                    synchronized (createRuleListener) {
                        // createRule is issued while holding the lock, so a fast callback still
                        // finds this thread waiting.
                        bridge.createRule(rule, createRuleListener);
                        try {
                            createRuleListener.wait(10000);
                        } catch (InterruptedException x) {
                        }
                    }
                }
                // Runs after the new rules exist, so sensors and groups those rules name by suffix
                // are kept.
                cleanUpUnusedSensors();
                cleanUpUnusedGroups();
                return true;
            }
        }
        // Reached when no bridge is selected or the automation is null.
        return false;
    }
}

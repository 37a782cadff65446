/*
 * Programs a Hue bridge so that button events from one switch sensor drive a light group through
 * rules and schedules stored on the bridge. createGroups and createSensors must run first, since
 * createRules reads the group and the two sensors by index (lights-state at 0, longpress at 1).
 * createRules posts two disabled repeating schedules, then rules that switch the group and start
 * or stop those schedules per button event. Each status write of 1 by the longpress schedule fires
 * a dimming rule. Before returning, it polls the SDK cache for the last rule's id.
 */
package home.automation.hue.behaviour;

import android.util.Log;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResourcesCache;
import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.sensor.PHGenericStatusSensor;
import com.philips.lighting.model.sensor.PHGenericStatusSensorConfiguration;
import com.philips.lighting.model.sensor.PHGenericStatusSensorState;

import home.automation.hue.devices.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class OnOffDimBehaviour extends LightEffect {
    private final String behaviourName   = "OnOffWithDiming";

    public OnOffDimBehaviour(String name, List<String> lightIds)
    {
        super(lightIds);
    }

    /**
     * True only for a non-empty list in which every rule name starts with getRulePrefix(); an
     * empty list gives false.
     */
    public static boolean ownsAllRules(ArrayList<PHRule> ruleList){
        boolean result = false;
        if (!ruleList.isEmpty()) {
            result = true;
            for (PHRule rule:ruleList){
                if (!rule.getName().startsWith(getRulePrefix())){
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static OnOffDimBehaviour fromRules(ArrayList<PHRule> ruleList){
        OnOffDimBehaviour behaviour = null;
        if (ownsAllRules(ruleList)) {
            String ruleName = ruleList.get(0).getName();
            // ruleName ends each name with "-" plus the hex light ids, so the text after the last
            // '-' is that hex string, even though a sensor:button part comes earlier.
            String hexLightIds = ruleName.substring(ruleName.lastIndexOf('-')+1);
            behaviour = new OnOffDimBehaviour("OnOffDimBehaviour",hexToLightIds(hexLightIds));
        }
        return behaviour;
    }

    /**
     * Polls the SDK's cached rules every 200 ms, at most 75 times, until one has the given
     * identifier. It returns the same way whether the rule was found or not, and a null bridge or
     * cache just counts as another try.
     */
    private void waitForRule(String ruleId)
    {
        int retry     = 0;
        int maxtry    = 75;
        boolean ready = false;
        Log.d(behaviourName, "Wait For SDK cache");
        while ((retry < maxtry) && !ready){ // retry 75*200ms = 15sec
            retry++;
            try {
                Thread.sleep(200);
                PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
                if (bridge != null) {
                    PHBridgeResourcesCache cache = bridge.getResourceCache();
                    if (cache != null) {
                        List<PHRule> rules = cache.getAllRules();
                        for (PHRule rule : rules) {
                            if (ruleId.equals(rule.getIdentifier())) {
                                ready = true;
                                break;
                            }
                        }
                    }
                }
            }catch (InterruptedException e){
                break;
            }
        }
    }

    public static String getRulePrefix(){
        return "TapApp-OnOffD";
    }

    /**
     * Expects an address ending in /state. The condition is that status equals the value and
     * lastupdated changed (dx), so the rule fires on each new write of that status even when the
     * value repeats.
     */
    String addressStatusCondition(String stateAddress, int status){
        return  "{ \"address\": \"" + stateAddress + "/status\", \"operator\": \"eq\", \"value\": \"" + status + "\" }, " +
                "{ \"address\": \"" + stateAddress + "/lastupdated\"," +
                "\"operator\": \"dx\" }";
    }

    /**
     * For example, rule "A", sensor "5" and button "1" give "TapApp-OnOffD-A-5:1-" followed by the
     * hex light ids, which fromRules later reads back.
     */
    String ruleName(String ruleNumber, String sensorId, String buttonNr){
        return  getRulePrefix()+"-"+ruleNumber+"-"+sensorId+":"+buttonNr+"-"+
                lightIdsToHex(getLightIds());
    }

    /**
     * Posts a disabled schedule and returns the string BridgeApi.post gives back, which
     * createRules uses as the schedule id. The name does not include the address, so both
     * schedules built by createRules get the same name.
     */
    public String buildSchedule(String sensorId, String buttonNr, String timeOut, String address, String method,
                                String callBody){
        PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
        PHBridgeResourcesCache cache = bridge.getResourceCache();
        String userName = cache.getBridgeConfiguration().getUsername();

        String scheduleName =  getRulePrefix()+"-"+sensorId+":"+buttonNr+"-"+
                lightIdsToHex(getLightIds());

        // autodelete false keeps the schedule on the bridge after its repeats run out, so rules
        // can enable it again later. The command needs the full /api/<username> path, unlike rule
        // action addresses.
        return BridgeApi.post("/schedules",
                " { \"name\": \""+scheduleName+"\"," +
                        "\"description\" : \"TapApp Longpress OnOffDim\"," +
                        " \"time\": \""+timeOut+"\"," +
                        "\"status\": \"disabled\"," +
                        "\"autodelete\": false," +
                        "\"command\": { \"address\": \"/api/"+userName+address+"\"," +
                        "\"method\": \""+method+"\"," +
                        "\"body\": "+callBody+"}}");
    }

    @Override
    public void createSensors(String sensorId, String buttonNr)
    {
        clearSensors();
        PHGenericStatusSensor lightsSt = new PHGenericStatusSensor("TapApp-lights-state-"+
                lightIdsToHex(getLightIds()),"",
                "0.0.0.1", "TapApp",
                "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0),
                new PHGenericStatusSensorConfiguration());
        addSensor(lightsSt);
        // Order matters: lights-state is index 0 and longpress is index 1, as createRules reads
        // them.
        PHGenericStatusSensor longPress = new PHGenericStatusSensor("TapApp-longpress-"+
                sensorId+":"+buttonNr+"-"+
                lightIdsToHex(getLightIds()),"",
                "0.0.0.1", "TapApp",
                "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0),
                new PHGenericStatusSensorConfiguration());
        addSensor(longPress);
    }

    String sensorStatusCondition(String sensorId, int status){
        return "{ \"address\": \"/sensors/" + sensorId + "/state/status\", \"operator\": \"eq\", \"value\": \"" + status + "\" }";
    }

    String actionJson(String address, String method, String body)
    {
        return "{ \"address\": \""+address+"\",\"method\": \""+method+"\",\"body\": "+body+" }";
    }

    /**
     * This behaviour builds no scenes; its rules send state changes straight to the group action.
     */
    @Override
    public void createScenes()
    {
        return;
    }

    @Override
    public void createRules(String sensorId, String buttonNr)
    {
        clearRules();

        // Event codes are derived from the button number; for buttonNr "1", A=1, B=5, C=3 and D=7.
        // A non-numeric buttonNr throws NumberFormatException here, before any rule is posted.
        String eventA = Integer.toString(Integer.parseInt(buttonNr));
        String eventB = Integer.toString(Integer.parseInt(buttonNr) + 4);
        String eventC = Integer.toString(Integer.parseInt(buttonNr) + 2);
        String eventD = Integer.toString(Integer.parseInt(buttonNr) + 6);

        // These calls throw IndexOutOfBoundsException if createGroups or createSensors has not
        // filled the lists; the identifiers read are whatever those objects hold at this point.
        String groupId = getGroups().get(0).getIdentifier();
        String sensor0Id = getSensors().get(0).getIdentifier();
        String sensor1Id = getSensors().get(1).getIdentifier();

        // The fade schedule and rules A, E and F write groupAction, and the longpress schedule
        // writes longpressState. Rule A sets the lights-state status to 6; E and F reset it to 0.
        String groupAction    = "/groups/"+groupId+"/action";
        String longpressState = "/sensors/"+sensor1Id+"/state";
        String lightsState    = "/sensors/"+sensor0Id+"/state";
        long curVersion       = DeviceManager.getInstance().getSoftwareVersion();
        String fadeUp;
        String fadeDown;

        // newer bridge firmware supports relative brightness changes via bri_inc
        if  (curVersion > 1018228){
            // This is one step of the fade schedule. With R8/PT00:00:01, the schedule applies it
            // up to eight times, one second apart, until rule B disables it. fadeDown also sends
            // on:true, so dimming keeps the group lit.
            fadeUp      = "{ \"bri_inc\":50 }";
            fadeDown    = "{ \"on\": true, \"bri_inc\":-50 }";
        } else {
            fadeUp      = "{ \"bri\":+50 }";
            fadeDown    = "{ \"on\": true, \"bri\":-50 }";
        }

        // repeating schedule that steps the group brightness
        String fadeSchedule = "/schedules/"+buildSchedule(sensorId,buttonNr,"R8/PT00:00:01",groupAction,"PUT",fadeUp);
        // refresh longpress sensor
        String longpressSchedule = "/schedules/"+buildSchedule(sensorId,buttonNr,"R8/PT00:00:01",longpressState,"PUT","{ \"status\":1 }");

        // A: 1. lights on, 2. starts fade, 3. set status = 6
        String name       = ruleName("A",sensorId,buttonNr);
        // Rule A also enables the fade schedule, so brightening starts right after the lights
        // switch on.
        String conditions = buttonPressCondition(sensorId,eventA);
        String actions    = joinThree(
                        actionJson(groupAction,"PUT","{ \"on\": true }"),
                        actionJson(fadeSchedule,"PUT","{ \"status\": \"enabled\" }"),
                        actionJson(lightsState,"PUT","{ \"status\":6 }"));

        BridgeApi.post("/rules",ruleJson(name,conditions,actions));

        // B: stop the fade schedule
        name        = ruleName("B",sensorId,buttonNr);
        conditions  = buttonPressCondition(sensorId,eventB);
        actions     = actionJson(fadeSchedule,"PUT","{ \"status\": \"disabled\" }");
        BridgeApi.post("/rules",ruleJson(name,conditions,actions));

        // C: start the longpress schedule and reset the longpress sensor
        name        = ruleName("C",sensorId,buttonNr);
        conditions  = buttonPressCondition(sensorId,eventC);
        String scheduleAction       = actionJson(longpressSchedule,"PUT","{ \"status\": \"enabled\" }");
        // Resetting the longpress status to 0 on event C means rule E still sees 0 only if the
        // longpress schedule has not yet written 1, which takes about a second after C.
        String longpressResetAction = actionJson(longpressState,"PUT","{ \"status\":0 }");
        BridgeApi.post("/rules",ruleJson(name,conditions,scheduleAction+", "+longpressResetAction));

        // D: stop the longpress schedule
        name        = ruleName("D",sensorId,buttonNr);
        conditions  = buttonPressCondition(sensorId,eventD);
        scheduleAction = actionJson(longpressSchedule,"PUT","{ \"status\": \"disabled\" }");
        BridgeApi.post("/rules",ruleJson(name,conditions,scheduleAction));

        // E: release without longpress turns the lights off
        name        = ruleName("E",sensorId,buttonNr);
        // Rule E uses eventD like rule D, so both fire on that event. The extra condition that the
        // longpress status is still 0 limits the turn-off to events with no longpress write since
        // C.
        conditions  = buttonPressCondition(sensorId,eventD);
        String longpressCondition = sensorStatusCondition(sensor1Id,0);
        String lightsOffAction    = actionJson(groupAction,"PUT","{ \"on\": false }");
        String statusResetAction  = actionJson(lightsState,"PUT","{ \"status\":0 }");

        BridgeApi.post("/rules",ruleJson(name,conditions+", "+longpressCondition,lightsOffAction+", "+statusResetAction));

        // F: longpress sensor refresh dims the lights
        actions     = joinTwo(
                        actionJson(groupAction,"PUT",fadeDown),
                        actionJson(lightsState,"PUT","{ \"status\":0 }"));
        // Each longpress write of 1 lowers group brightness by 50 and resets the lights-state
        // status to 0, so up to eight dimming steps follow one enable of that schedule.
        name        = ruleName("F",sensorId,buttonNr);
        // longpressState already ends in /state, so this checks .../state/status. dx makes each
        // schedule write of 1 count as a new trigger.
        conditions  = addressStatusCondition(longpressState,1);
        // The returned rule id is what waitForRule looks for in the SDK cache.
        String ruleId = BridgeApi.post("/rules",ruleJson(name,conditions,actions));
        // we must wait for this rule to show up before going live
        waitForRule(ruleId);

        return;
    }

    /**
     * Same two-part shape as addressStatusCondition, but on the trigger sensor's buttonevent. The
     * dx part makes a repeated identical event count as a new trigger.
     */
    String buttonPressCondition(String sensorId, String buttonNr){
        return  "{ \"address\": \"/sensors/" + sensorId + "/state/buttonevent\", \"operator\": \"eq\", \"value\": \"" + buttonNr + "\" }, " +
                "{ \"address\": \"/sensors/" + sensorId + "/state/lastupdated\"," +
                "\"operator\": \"dx\" }";
    }


    /**
     * Join JSON fragments with commas for use inside the arrays that ruleJson builds.
     */
    String joinThree(String a0,String a1,String a2){ return a0+", "+a1+", "+a2; }
    String joinTwo  (String a0,String a1){ return a0+", "+a1; }

    /**
     * conds and acts must already be comma-separated JSON objects; this only wraps them with the
     * name into one rule body.
     */
    String ruleJson(String name, String conds, String acts){
        return "{ \"name\": \""+name+"\","+
                " \"conditions\": [ "+conds+" ],"+
                " \"actions\": [ "+acts+" ]"+
                "}";
    }

    @Override
    public void createGroups()
    {
        // Builds a single group of all the behaviour's lights, named with their hex ids;
        // createRules reads it as getGroups().get(0).
        List<String> lightIds = getLightIds();
        PHGroup group = new PHGroup("TapApp-light-group-"+lightIdsToHex(lightIds),"");
        group.setLightIdentifiers(lightIds);
        addGroup(group);
    }

    @Override
    public String toString()
    {
        return "OnOffDim"+getLightIds();
    }
}

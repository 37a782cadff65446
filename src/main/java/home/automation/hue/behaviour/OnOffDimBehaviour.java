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
     * An empty list gives false, and so does one rule without the prefix. fromRules relies on this
     * to read get(0).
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
            // The light-id suffix is whatever follows the last '-', so the suffix itself must
            // contain no '-'.
            String hexLightIds = ruleName.substring(ruleName.lastIndexOf('-')+1);
            behaviour = new OnOffDimBehaviour("OnOffDimBehaviour",hexToLightIds(hexLightIds));
        }
        return behaviour;
    }

    /**
     * Polls the SDK cache every 200 ms, up to 75 times, until a rule with ruleId appears. A
     * timeout or interrupt just returns, with no signal to the caller.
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

    String addressStatusCondition(String sensor0Id, int status){
        return  "{ \"address\": \"" + sensor0Id + "/status\", \"operator\": \"eq\", \"value\": \"" + status + "\" }, " +
                "{ \"address\": \"" + sensor0Id + "/lastupdated\"," +
                "\"operator\": \"dx\" }";
    }

    String ruleName(String ruleNumber, String sensorId, String buttonNr){
        String ruleName =  getRulePrefix()+"-"+ruleNumber+"-"+sensorId+":"+buttonNr+"-"+
                lightIdsToHex(getLightIds());
        return  ruleName;
    }

    /**
     * Created disabled, so it runs only when a rule enables it. autodelete false keeps it on the
     * bridge for reuse after it finishes. The command needs the full /api/<username> path. Callers
     * use the post result as the schedule id.
     */
    public String buildSchedule(String sensorId, String buttonNr, String timeOut, String address, String method,
                                String callBody){
        PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
        PHBridgeResourcesCache cache = bridge.getResourceCache();
        String uniqueId = cache.getBridgeConfiguration().getUsername();

        String ruleName =  getRulePrefix()+"-"+sensorId+":"+buttonNr+"-"+
                lightIdsToHex(getLightIds());

        String callResult = BridgeApi.post("/schedules",
                " { \"name\": \""+ruleName+"\"," +
                        "\"description\" : \"TapApp Longpress OnOffDim\"," +
                        " \"time\": \""+timeOut+"\"," +
                        "\"status\": \"disabled\"," +
                        "\"autodelete\": false," +
                        "\"command\": { \"address\": \"/api/"+uniqueId+address+"\"," +
                        "\"method\": \""+method+"\"," +
                        "\"body\": "+callBody+"}}");
        return callResult;
    }

    @Override
    public void createSensors(String sensor, String buttonNr)
    {
        // Clearing first fixes the order: index 0 is the lights-state sensor and index 1 the
        // longpress sensor. createRules reads them by those indexes.
        clearSensors();
        PHGenericStatusSensor lightsSt = new PHGenericStatusSensor("TapApp-lights-state-"+
                lightIdsToHex(getLightIds()),"",
                "0.0.0.1", "TapApp",
                "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0),
                new PHGenericStatusSensorConfiguration());
        addSensor(lightsSt);
        PHGenericStatusSensor longPress = new PHGenericStatusSensor("TapApp-longpress-"+
                sensor+":"+buttonNr+"-"+
                lightIdsToHex(getLightIds()),"",
                "0.0.0.1", "TapApp",
                "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0),
                new PHGenericStatusSensorConfiguration());
        addSensor(longPress);
    }

    String sensorStatusCondition(String sensor1Id, int status){
        return "{ \"address\": \"/sensors/" + sensor1Id + "/state/status\", \"operator\": \"eq\", \"value\": \"" + status + "\" }";
    }

    String actionJson(String address, String method, String body)
    {
        return "{ \"address\": \""+address+"\",\"method\": \""+method+"\",\"body\": "+body+" }";
    }

    @Override
    public void createScenes()
    {
        return;
    }

    @Override
    public void createRules(String sensorId, String buttonNr)
    {
        clearRules();
        String rule1;

        // buttonNr must be numeric, or parseInt throws after clearRules has already run. For
        // example, "1000" gives events 1000, 1004, 1002 and 1006 for rules A, B, C and D/E.
        String my   = Integer.toString(Integer.parseInt(buttonNr));
        String my2  = Integer.toString(Integer.parseInt(buttonNr) + 4);
        String my3  = Integer.toString(Integer.parseInt(buttonNr) + 2);
        String my4  = Integer.toString(Integer.parseInt(buttonNr) + 6);

        // createGroups and createSensors must have run first, or these get calls fail.
        PHGroup group = getGroups().get(0);
        String groupId = group.getIdentifier();
        String sensor0Id = getSensors().get(0).getIdentifier();
        String sensor1Id = getSensors().get(1).getIdentifier();

        String lightGroupId = "/groups/"+groupId+"/action";
        String fadeRoot     = "/sensors/"+sensor1Id+"/state";
        String groupStatErr = "/sensors/"+sensor0Id+"/state";
        long curVersion     = DeviceManager.getInstance().getSoftwareVersion2();
        String fadeUp;
        String fadeDown;

        // newer bridge firmware supports relative brightness changes via bri_inc
        if  (curVersion > 1018228){
            fadeUp      = "{ \"bri_inc\":50 }";
            fadeDown    = "{ \"on\": true, \"bri_inc\":-50 }";
        } else {
            fadeUp      = "{ \"bri\":+50 }";
            fadeDown    = "{ \"on\": true, \"bri\":-50 }";
        }

        // repeating schedule that steps the group brightness
        String fadeUpRule = buildSchedule(sensorId,buttonNr,"R8/PT00:00:01",lightGroupId,"PUT",fadeUp);
        String enableFade = "/schedules/"+fadeUpRule;
        // refresh longpress sensor
        String longpressSchedule = "/schedules/"+buildSchedule(sensorId,buttonNr,"R8/PT00:00:01",fadeRoot,"PUT","{ \"status\":1 }");

        // A: 1. lights on, 2. starts fade, 3. set status = 6
        rule1       = ruleName("A",sensorId,buttonNr);
        String c1   = buttonPressCondition(sensorId,my);
        String bod  = joinThree(
                        actionJson(lightGroupId,"PUT","{ \"on\": true }"),
                        actionJson(enableFade,"PUT","{ \"status\": \"enabled\" }"),
                        actionJson(groupStatErr,"PUT","{ \"status\":6 }"));

        String rule1Content = ruleJson(rule1,c1,bod);
        String callResult1  =  BridgeApi.post("/rules",rule1Content);

        // B: stop the fade schedule
        rule1       = ruleName("B",sensorId,buttonNr);
        c1          = buttonPressCondition(sensorId,my2);
        bod         = actionJson(enableFade,"PUT","{ \"status\": \"disabled\" }");
        callResult1 =  BridgeApi.post("/rules",ruleJson(rule1,c1,bod));

        // C: start the longpress schedule and reset the longpress sensor
        rule1       = ruleName("C",sensorId,buttonNr);
        c1          = buttonPressCondition(sensorId,my3);
        String c2   = actionJson(longpressSchedule,"PUT","{ \"status\": \"enabled\" }");
        String c3   = actionJson(fadeRoot,"PUT","{ \"status\":0 }");
        callResult1 = BridgeApi.post("/rules",ruleJson(rule1,c1,c2+", "+c3));

        // D: stop the longpress schedule
        rule1       = ruleName("D",sensorId,buttonNr);
        c1          = buttonPressCondition(sensorId,my4);
        c2          = actionJson(longpressSchedule,"PUT","{ \"status\": \"disabled\" }");
        callResult1 = BridgeApi.post("/rules",ruleJson(rule1,c1,c2));

        // E: release without longpress turns the lights off
        rule1       = ruleName("E",sensorId,buttonNr);
        // Fires on the same event as rule D, but only while the longpress sensor still holds the 0
        // written by rule C, that is, before the longpress schedule has set it to 1.
        c1          = buttonPressCondition(sensorId,my4);
        String c4   = sensorStatusCondition(sensor1Id,0);
        String c5   = actionJson(lightGroupId,"PUT","{ \"on\": false }");
        String c6   = actionJson(groupStatErr,"PUT","{ \"status\":0 }");

        callResult1 = BridgeApi.post("/rules",ruleJson(rule1,c1+", "+c4,c5+", "+c6));

        // F: longpress sensor refresh dims the lights
        bod         = joinTwo(
                        actionJson(lightGroupId,"PUT",fadeDown),
                        actionJson(groupStatErr,"PUT","{ \"status\":0 }"));
        rule1       = ruleName("F",sensorId,buttonNr);
        // fadeRoot already ends in /state, so this checks .../state/status. dx makes each schedule
        // write of 1 count as a new trigger.
        c1          = addressStatusCondition(fadeRoot,1);
        String id0  = BridgeApi.post("/rules",ruleJson(rule1,c1,bod));
        // we must wait for this rule to show up before going live
        waitForRule(id0);

        return;
    }

    /**
     * dx on lastupdated makes the rule fire once per new button event, not whenever buttonevent
     * still equals the value.
     */
    String buttonPressCondition(String sensorId, String buttonNr){
        return  "{ \"address\": \"/sensors/" + sensorId + "/state/buttonevent\", \"operator\": \"eq\", \"value\": \"" + buttonNr + "\" }, " +
                "{ \"address\": \"/sensors/" + sensorId + "/state/lastupdated\"," +
                "\"operator\": \"dx\" }";
    }


    String joinThree(String a0,String a1,String a2){ return a0+", "+a1+", "+a2; }
    String joinTwo  (String a0,String a1){ return a0+", "+a1; }

    /**
     * Arguments are pasted in unescaped, so names and ids must not contain quotes. conds and acts
     * are comma-separated fragments.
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
        List<String> lightIds = getLightIds();
        // The group holds exactly the bound lights. createRules acts on it through
        // getGroups().get(0).
        PHGroup dangerGroup = new PHGroup("TapApp-light-group-"+lightIdsToHex(lightIds),"");
        dangerGroup.setLightIdentifiers(lightIds);
        addGroup(dangerGroup);
    }

    @Override
    public String toString()
    {
        return "OnOffDim"+getLightIds();
    }
}

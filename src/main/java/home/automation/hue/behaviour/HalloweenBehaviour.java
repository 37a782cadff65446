/*
 * Programs a Hue bridge so that one button of a switch sensor toggles a set of lights between an
 * alternating two-colour on scene and an off scene, and while on runs repeating schedules that PUT
 * a transmitsymbol body to group 0. createSensors adds the status sensor whose value 7 marks the
 * on state, and createScenes builds the on scene then the off scene. createRules reads both lists
 * by index, so it must run after them. Button rules move that status to or away from 7, and
 * further rules watching the status enable or disable the schedules.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResourcesCache;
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
import java.util.List;
import java.util.Map;

public class HalloweenBehaviour extends LightEffect {
    private final String behaviourName   = "Halloween";

    public HalloweenBehaviour(String name, List<String> lightIds)
    {
        super(lightIds);
    }

    /**
     * True only for a non-empty list in which every rule name starts with the Halloween prefix. An
     * empty list gives false, so fromRules never reads index 0 of an empty list.
     */
    public static boolean ownsAllRules(ArrayList<PHRule> ruleList){
        boolean result = false;
        if (!ruleList.isEmpty()) {
            result = true;
            for (PHRule rule:ruleList){
                if (!rule.getName().startsWith("TapApp-Hallo001")){
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null unless ownsAllRules accepts the list.
     */
    public static HalloweenBehaviour fromRules(ArrayList<PHRule> ruleList){
        HalloweenBehaviour behaviour = null;
        if (ownsAllRules(ruleList)) {
            String ruleName = ruleList.get(0).getName();
            // Every rule createRules names ends with "-" plus the hex light ids, so the text after
            // the last '-' is that hex string. For example, a name ending "-off-<hex>" yields
            // "<hex>". The sensor:button part comes earlier and is skipped.
            String hexLightIds = ruleName.substring(ruleName.lastIndexOf('-')+1);
            behaviour = new HalloweenBehaviour("HalloweenBehaviour",hexToLightIds(hexLightIds));
        }
        return behaviour;
    }

    @Override
    public void  createSensors(String sensorId,String buttonNr)
    {
        // Earlier sensors are dropped so the list holds exactly one entry, which createRules
        // addresses as getSensors().get(0).
        clearSensors();
        // A generic status sensor that starts at 0. The rules read and write its status, with 7
        // meaning the on scene was recalled.
        PHGenericStatusSensor lightsSt = new PHGenericStatusSensor("TapApp-lights-state-"+
                lightIdsToHex(getLightIds()),"",
                "0.0.0.1", "TapApp",
                "1.0a", "<uniqueId>", new PHGenericStatusSensorState(0),
                new PHGenericStatusSensorConfiguration());
        addSensor(lightsSt);
    }

    public void createScenes(boolean on)
    {
        // Create scenes
        String ss = !on ? "off" : "on";
        PHScene sceneA = new PHScene();
        // The identifier is the "on"/"off" prefix plus the current epoch time in seconds, so the
        // two scenes built within the same second still get different identifiers.
        sceneA.setSceneIdentifier(ss+System.currentTimeMillis()/1000);
        sceneA.setName("TapApp-" + getClass().getSimpleName() + "_" + on);
        sceneA.setLightIdentifiers(getLightIds());
        Map lightStatesA = new HashMap();                    // Map light state
        // tgl flips after each light only when building the on scene. With three lights, the first
        // and third get (0.150, 0.100) and the second gets (0.602, 0.373). Off states carry only
        // on=false and brightness 1.
        boolean tgl = true;
        for(String identifier: getLightIds()){
            PHLightState lightState = new PHLightState();
            lightState.setOn(on);
            lightState.setBrightness(1);
            // alternate the two colours over the lights
            if (on){
                if (tgl) {
                    lightState.setX(0.150f);
                    lightState.setY(0.100f);
                } else {
                    lightState.setX(0.602f);
                    lightState.setY(0.373f);
                }
                tgl = !tgl;
            }
            lightStatesA.put(identifier, lightState);
        }
        // Scenes are appended in call order, so createScenes() leaves the on scene at index 0 and
        // the off scene at index 1.
        addScene(new SceneEntry(sceneA, lightStatesA));
    }

    @Override
    public void createRules(String sensorId, String buttonNr)
    {
        // Every rule and schedule name starts with this prefix, for example
        // "TapApp-Hallo001-5:2-", and ends with ruleNumSuffix, which lets fromRules read the light
        // ids back.
        String rulePrefix =  "TapApp-Hallo001-"+sensorId+":"+buttonNr+"-";
        String ruleNumSuffix =  "-"+lightIdsToHex(getLightIds());

        clearRules();

        PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
        PHBridgeResourcesCache cache = bridge.getResourceCache();
        // The username is needed because the schedule commands below take a full
        // /api/<username>/... address, whereas rule action addresses here start at /sensors or
        // /schedules.
        String userName = cache.getBridgeConfiguration().getUsername();

        // button press toggles between the on and off scene via the status sensor
        PHRule rule = new PHRule(rulePrefix+"on1"+ruleNumSuffix, "");
        // All three button rules share the button-event and lastupdated dx conditions, so each
        // press is a fresh trigger. The third condition chooses on1, on2 or off from the status
        // sensor's value.
        List<PHRuleCondition> conditions = new ArrayList<PHRuleCondition>();
        conditions.add(new PHSimpleRuleCondition(sensorId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, buttonNr));
        conditions.add(new PHSimpleRuleCondition(sensorId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_DX, null));
        conditions.add(new PHSimpleRuleCondition(getSensors().get(0).getIdentifier(), PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_GT, "7"));
        List<PHRuleAction> actions = new ArrayList<PHRuleAction>();
        // This action recalls the on scene (index 0) on group 0, which covers all lights. The next
        // action then sets status 7, so the next press matches the off rule.
        PHSimpleRuleAction scene1Action = new PHSimpleRuleAction();
        scene1Action.setGroupIdentifier("0");
        scene1Action.setSceneIdentifier(getScenes().get(0).scene.getSceneIdentifier());
        actions.add(scene1Action);
        PHRuleAction rule1Action = new PHRuleAction();
        rule1Action.setAddress("/sensors/"+getSensors().get(0).getIdentifier()+"/state");
        rule1Action.setMethod("PUT");
        rule1Action.setBody("{\"status\": 7}");
        actions.add(rule1Action);
        rule.setConditions(conditions);
        rule.setActions(actions);
        addRule(rule);

        rule = new PHRule(rulePrefix+"on2"+ruleNumSuffix, "");
        conditions = new ArrayList<PHRuleCondition>();
        conditions.add(new PHSimpleRuleCondition(sensorId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, buttonNr));
        conditions.add(new PHSimpleRuleCondition(sensorId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_DX, null));
        conditions.add(new PHSimpleRuleCondition(getSensors().get(0).getIdentifier(), PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_LT, "7"));
        rule.setConditions(conditions);
        // on2 reuses the on1 action list object, so both rules get the same two actions. A status
        // below 7 (such as the 0 written by off) or above 7 therefore both lead to the on scene.
        rule.setActions(actions);
        addRule(rule);

        rule = new PHRule(rulePrefix+"off"+ruleNumSuffix, "");
        conditions = new ArrayList<PHRuleCondition>();
        conditions.add(new PHSimpleRuleCondition(sensorId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/buttonevent"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, buttonNr));
        conditions.add(new PHSimpleRuleCondition(sensorId, PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/lastupdated"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_DX, null));
        conditions.add(new PHSimpleRuleCondition(getSensors().get(0).getIdentifier(), PHSimpleRuleCondition.PHSimpleRuleAttributeName.getByAddressTemplate("/sensors/%s/state/status"), PHRuleCondition.PHRuleConditionOperator.OPERATOR_EQ, "7"));
        // A fresh list is assigned rather than clearing the old one, because on1 and on2 still
        // hold that list and clearing it would empty their actions.
        actions = new ArrayList<PHRuleAction>();
        scene1Action = new PHSimpleRuleAction();
        scene1Action.setGroupIdentifier("0");
        scene1Action.setSceneIdentifier(getScenes().get(1).scene.getSceneIdentifier());
        PHRuleAction rule2Action = new PHRuleAction();
        rule2Action.setAddress("/sensors/" + getSensors().get(0).getIdentifier() + "/state");
        rule2Action.setMethod("PUT");
        // Writing status 0 after the off scene makes the next press match on2 again.
        rule2Action.setBody("{\"status\": 0}");
        actions.add(scene1Action);
        actions.add(rule2Action);
        rule.setConditions(conditions);
        rule.setActions(actions);
        addRule(rule);

        // one rule per batch of up to 7 lights, setting a pointsymbol on each light
        int batchSize  = 7;
        // flips cycles 0, 1, 2 across all lights and is not reset per batch. With eight lights,
        // the first rule gets 0,1,2,0,1,2,0 and the second rule's single light gets 1.
        int flips = 0;
        int lightIndex = 0;
        // Each pass fills up to batchSize actions and posts one rule; for example, 15 lights give
        // rules with 7, 7 and 1 actions. With no lights, the loop never runs.
        while (lightIndex < getLightIds().size()) {
            String setup = " { \"name\": \""+rulePrefix+"1"+ruleNumSuffix+"\",\"conditions\": " +
                    "[{\"address\": \"/sensors/" + sensorId + "/state/buttonevent\",\"operator\": \"eq\",\"value\": \"" + buttonNr + "\"}," +
                    "{\"address\": \"/sensors/" + sensorId + "/state/lastupdated\",\"operator\": \"dx\"}],\"actions\": [";
            for (int slot = 0; slot < batchSize; slot++) {
                if (lightIndex < getLightIds().size()) {
                    // A comma goes only between actions, which keeps the JSON array valid.
                    if (slot > 0) setup += ",";
                    setup += "{ \"address\": \"/lights/" + getLightIds().get(lightIndex)+"/pointsymbol\",";
                    setup += "\"method\": \"PUT\",";
                    setup += "\"body\": {\"1\": " + "\"";

                    // Each light gets the same fixed leading text followed by one of three
                    // endings, chosen in turn by flips.
                    if (flips==0) {
                        setup += "10000000153f3f3f"+ "2030" + "\" }}";
                        flips = 1;
                    } else if (flips==1) {
                        setup += "10000000153f3f3f"+ "5070" + "\" }}";
                        flips = 2;
                    } else {
                        setup += "10000000153f3f3f"+ "90c0" + "\" }}";
                        flips = 0;
                    }
                    lightIndex++;
                }
            }

            // These rules have only the button-press conditions and no status check, so they fire
            // on every press whatever the on/off state.
            BridgeApi.post("/rules", setup + "]}");
        }

       {
            String body;
            int bands = 3;
            // This is the ceiling of size/3: 7 lights give chunk 3, and 4 lights give 2. With no
            // lights chunk is 0, but the split loop then never runs, so the modulo never divides
            // by zero.
            int chunk = ((getLightIds().size()+(bands-1))/bands);

            List<String> light1Ids = new ArrayList<String>();
            List<String> light2Ids = new ArrayList<String>();
            List<String> light3Ids = new ArrayList<String>();

            // split the lights into three bands
            int band = 1;
            // Fills band 1, then 2, then 3, moving on after every chunk lights. Seven lights split
            // 3/3/1, and four lights split 2/2/0, leaving band 3 empty.
            for (int bandSplit = 0; bandSplit < getLightIds().size(); bandSplit++) {
                if (band == 1) light1Ids.add(getLightIds().get(bandSplit));
                else{
                    if (band == 2 ) light2Ids.add(getLightIds().get(bandSplit));
                    else light3Ids.add(getLightIds().get(bandSplit));
                }
                if (((bandSplit+1)%chunk)==0) band++;
            }

            List<String> schIds = new ArrayList<String>();

            // Repeat intervals in seconds, paired by loop index: band 3 repeats every 11 s, band 2
            // every 5 s, band 1 every 2 s.
            String[] times = { "11","05","02" };

            // one repeating transmitsymbol schedule per band
            for (int i=0; i<=2; i++){
                List<String> light = light1Ids;
                if (i == 0) light = light3Ids;
                else {
                    if (i == 1) light = light2Ids;
                    else light = light1Ids;

                }
                // Empty bands get no schedule, so schIds can hold fewer than three ids.
                if (light.size()>0) {
                    // The pattern is "0101", then the light count as two uppercase hex digits,
                    // then "01" plus a two-character id per light. Ids "3" and "12" give
                    // "01010201030112". A one-character id is zero-padded; a longer one keeps only
                    // its last two characters.
                    String pattern = "0101"+String.format("%02X",light.size());

                    for (int pkt= 0; pkt<light.size(); pkt++) {
                        String id = "00"+light.get(pkt);
                        pattern += "01" + id.substring(id.length() - 2);
                    }
                    // Each schedule is created disabled with a repeating ISO 8601 interval. The
                    // returned string is kept as the schedule id that the status rules below
                    // enable and disable.
                    schIds .add( BridgeApi.post("/schedules", " { \"name\": \"" + rulePrefix + times[i] + ruleNumSuffix + "\",\"description\" : \"TapApp halloween\", \"time\": \"R/PT00:00:"+times[i]+"\",\"status\": \"disabled\",\"command\": {\"address\": \"/api/" + userName + "/groups/0/transmitsymbol\"," +
                            "\"method\": \"PUT\"," +
                            "\"body\": { \"duration\":100," +
                            "\"symbolselection\":\"" + pattern + "\""+
                            " }" +
                            "}}"));
                }
            }

            // status 7 enables the schedules
            body = " { \"name\": \""+rulePrefix+"on"+ruleNumSuffix+"\"" +
                    ",\"conditions\": [{\"address\": \"/sensors/"+getSensors().get(0).getIdentifier()+"/state/status\",\"operator\": \"eq\",\"value\": \"" + 7 + "\"},{\"address\": \"/sensors/"+getSensors().get(0).getIdentifier()+"/state/lastupdated\",\"operator\": \"dx\"}]";
            body += ",\"actions\": [";
            // One enable action per schedule id, separated by commas; the conditions fire on each
            // new write of status 7.
            for (int w=0; w<schIds.size(); w++){
                if (w>0) body += ",";
                body += "{ \"address\": \"/schedules/"+schIds.get(w)+"\"," +
                        "\"method\": \"PUT\"," +
                        "\"body\": {\"status\": \"enabled\"}}";
            }
            body += "]}";
            BridgeApi.post("/rules", body);

            // AFTER OFF DO NOT ALLOW ANY SCHEDULE LEFT TO RUN


            body = " { \"name\": \"" + rulePrefix + "off7l" + ruleNumSuffix + "\"" +
                    ",\"conditions\": [{\"address\": \"/sensors/" + getSensors().get(0).getIdentifier() + "/state/status\",\"operator\": \"lt\",\"value\": \"" + 7 + "\"},{\"address\": \"/sensors/" + getSensors().get(0).getIdentifier() + "/state/lastupdated\",\"operator\": \"dx\"}]";
            // Together with the next rule, this covers every status other than 7. This one fires
            // when status drops below 7, for example on the 0 written by the off rule.
            body += ",\"actions\": [";
            for (int w = 0; w < schIds.size(); w++) {
                if (w > 0) body += ",";
                body += "{ \"address\": \"/schedules/" + schIds.get(w) + "\"," +
                        "\"method\": \"PUT\"," +
                        "\"body\": {\"status\": \"disabled\"}}";
            }
            body += "]}";
            BridgeApi.post("/rules", body);

            // The companion rule for status above 7, so any change away from 7 disables all the
            // schedules.
            body = " { \"name\": \"" + rulePrefix + "off7g" + ruleNumSuffix + "\"" +
                    ",\"conditions\": [{\"address\": \"/sensors/" + getSensors().get(0).getIdentifier() + "/state/status\",\"operator\": \"gt\",\"value\": \"" + 7 + "\"},{\"address\": \"/sensors/" + getSensors().get(0).getIdentifier() + "/state/lastupdated\",\"operator\": \"dx\"}]";
            body += ",\"actions\": [";
            for (int w = 0; w < schIds.size(); w++) {
                if (w > 0) body += ",";
                body += "{ \"address\": \"/schedules/" + schIds.get(w) + "\"," +
                        "\"method\": \"PUT\"," +
                        "\"body\": {\"status\": \"disabled\"}}";
            }
            body += "]}";
            BridgeApi.post("/rules", body);

        }
    }

    @Override
    public void createScenes()
    {
        // Create the on and off scenes
        clearScenes();
        // The on scene is built first so it sits at index 0 and off at index 1, the indices
        // createRules reads. Clearing first keeps earlier scenes from shifting them.
        createScenes(true);
        createScenes(false);
    }

    /**
     * No group is created; every scene action here targets group 0.
     */
    @Override
    public void createGroups()
    {}

    @Override
    public String toString()
    {
        return "TapApp-Hallo001: "+getLightIds();
    }
}

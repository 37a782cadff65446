package home.automation.hue.behaviour;

import com.philips.lighting.hue.sdk.BridgeStandIn;
import com.philips.lighting.model.PHBridgeResource;
import com.philips.lighting.model.rule.PHRule;

import home.automation.hue.StandInApp;
import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.devices.DeviceManager;
import home.automation.hue.utils.BridgeSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RuleReadBackTest {

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
    }

    /** Connected to the stand-in holding these extra resources, each "section {json}". */
    private static DeviceManager connect(String... resources) throws Exception {
        BridgeSettings settings = StandInApp.pair(RuntimeEnvironment.getApplication());
        for (String r : resources) {
            // Splits at the first space only, into the section name and its JSON.
            String[] part = r.split(" ", 2);
            BridgeStandIn.get().add(part[0], new JSONObject(part[1]));
        }
        // The resources are added before connect(), so the connection's first read includes them.
        ConnectionManager.getInstance().connect(settings.getIpAddress(), settings.getUsername());
        StandInApp.waitFor(ConnectionManager.getInstance()::isConnected);
        return DeviceManager.getInstance();
    }

    /**
     * Names go into a set, so duplicates and order do not matter in the comparisons.
     */
    private static Set<String> names(List<? extends PHBridgeResource> list) {
        Set<String> names = new HashSet<>();
        for (PHBridgeResource r : list) {
            names.add(r.getName());
        }
        return names;
    }

    /**
     * JSON with unquoted keys and single quotes, which org.json's JSONObject accepts. The rule has
     * a buttonevent equality condition on the sensor and a scene action on group 0.
     */
    private static String rule(String name, String sensor, String button) {
        return "rules {name:'" + name + "',conditions:[{address:'/sensors/" + sensor + "/state/buttonevent',operator:'eq',value:'"
                + button + "'}],actions:[{address:'/groups/0/action',method:'PUT',body:{scene:'relax1'}}]}";
    }

    @Test
    public void eachEffectIsReadBackFromItsOwnRulesOnly() throws Exception {
        // "Tap 2.19" is the rule the SceneTap at index 7 is read back from, since that effect is
        // not written. "Dimmer" on button 30 is a rule no recogniser claims.
        DeviceManager dm = connect(rule("Tap 2.19", "2", "19"), rule("Dimmer", "2", "30"));
        List<String> ids = asList("1", "3");
        LightEffect[] effects = {new BlinkEffect(ids), new OnOffTap(ids, 0), new ColorLoopAutomation(ids),
                new DimAutomation(ids, 1), new RandomTap(ids), new SceneBehaviour(asList("relax1")), new EmptyTap(null),
                new SceneTap(asList("relax1")), new HalloweenBehaviour("", ids), new ChristmasEffect(ids),
                new OnOffDimBehaviour("", ids), new ToggleTap(ids, true)};
        // Indexed in parallel with effects, has and from. For example, index 7 pairs SceneTap with
        // button 19 and SceneTap::matchesTapRules.
        String[] buttons = {"11", "12", "13", "14", "15", "16", "17", "19", "21", "22", "90", "23"};
        List<Predicate<ArrayList>> has = asList(BlinkEffect::hasOnlyBlinkRules, OnOffTap::hasOnOffRules,
                ColorLoopAutomation::hasColorLoopRules, DimAutomation::hasDimRules, RandomTap::hasRandomRules,
                SceneBehaviour::hasSceneRules, EmptyTap::hasNoRules, SceneTap::matchesTapRules, HalloweenBehaviour::ownsAllRules,
                ChristmasEffect::hasOnlyChristmasRules, OnOffDimBehaviour::ownsAllRules, ToggleTap::hasToggleRules);
        List<Function<ArrayList, LightEffect>> from = asList(BlinkEffect::fromRules, OnOffTap::fromRules,
                ColorLoopAutomation::fromRules, DimAutomation::fromRules, RandomTap::fromRules, SceneBehaviour::fromRules,
                rules -> null, SceneTap::fromRules, HalloweenBehaviour::fromRules, ChristmasEffect::fromRules,
                OnOffDimBehaviour::fromRules, ToggleTap::fromRules);
        for (int e = 0; e < effects.length; e++) {
            // EmptyTap writes no rules, so button 21 stays empty. SceneTap's rule is already
            // seeded.
            if (!(effects[e] instanceof EmptyTap || effects[e] instanceof SceneTap)) {
                assertTrue(dm.applyScenario("2", buttons[e], effects[e]));
            }
        }
        // The Dimmer rule, used below as the foreign rule added to each effect's list.
        ArrayList<PHRule> alien = dm.getRulesFor("2", "30");
        assertNull(dm.buildScenario("2", "30"));
        for (int e = 0; e < effects.length; e++) {
            String name = effects[e].getClass().getSimpleName();
            ArrayList<PHRule> rules = dm.getRulesFor("2", buttons[e]);
            ArrayList<PHRule> mixed = new ArrayList<>(rules);
            mixed.addAll(alien);
            for (int c = 0; c < has.size(); c++) {
                // Check c must hold exactly when c equals e, the diagonal.
                assertEquals(name + " by check " + c, c == e, has.get(c).test(rules));
                // Adding the Dimmer rule must make every check fail.
                assertFalse(name + " with a foreign rule by check " + c, has.get(c).test(mixed));
                assertEquals(name + " from " + c, c == e && c != 6, from.get(c).apply(rules) != null);
            }
            LightEffect back = dm.buildScenario("2", buttons[e]);
            assertEquals(name, effects[e].getClass(), back.getClass());
            // EmptyTap was built with null and has no light ids to compare.
            if (e != 6) {
                assertEquals(name, new HashSet<>(effects[e].getLightIds()), new HashSet<>(back.getLightIds()));
            }
        }
    }

    @Test
    public void lightIdsTravelAsHexBitmaps() {
        // Lamp n sets bit n-1, so ids 1 and 3 give binary 101, which is "5". The non-numeric "x"
        // adds no bit.
        assertEquals("5", LightEffect.lightIdsToHex(asList("1", "x", "3")));
        assertEquals("0", LightEffect.lightIdsToHex(asList()));
        assertEquals(asList("1", "3"), LightEffect.hexToLightIds("5"));
        assertEquals(asList(), LightEffect.hexToLightIds("0"));
        List<String> ids = asList("2", "10", "33", "63");
        // The round trip holds for ids from 2 up to 63.
        assertEquals(ids, LightEffect.hexToLightIds(LightEffect.lightIdsToHex(ids)));
    }

    @Test
    public void rulesSchedulesAndSensorsBelongToAButtonByNameOrCondition() throws Exception {
        // Names of the form "TapApp-<x>-<sensor>:<button>-…" tie a resource to that sensor and
        // button. The "App-C" rule lacks that form and matches no query. The "Other" rules belong
        // to a button only through their buttonevent condition.
        DeviceManager dm = connect("rules {name:'TapApp-A-5:34-1'}", "rules {name:'TapApp-B-15:34-1'}",
                "rules {name:'App-C-5:34-1'}", rule("Other", "5", "34"), rule("Other16", "5", "16"),
                rule("Other15", "15", "34"), "schedules {name:'TapApp-A-5:34-1',time:'PT00:00:01'}",
                "schedules {name:'TapApp-A-5:16-1',time:'R/PT00:00:04'}", "schedules {name:'TapApp-A-15:34-1',time:'W127/T10:00:00'}",
                "sensors {name:'TapApp-A-5:34-1'}", "sensors {name:'TapApp-A-5:16-1'}", "sensors {name:'TapApp-A-15:34-1'}");
        // The named rule and the condition rule "Other" both count. Rules for button 16 and for
        // sensor 15 do not.
        assertEquals(new HashSet<>(asList("TapApp-A-5:34-1", "Other")), names(dm.getRulesFor("5", "34")));
        // A null button takes every rule for sensor 5, from either naming or condition.
        assertEquals(new HashSet<>(asList("TapApp-A-5:34-1", "Other", "Other16")), names(dm.getRulesFor("5", null)));
        // Sensor "15" does not catch sensor 5's rules, and sensor 5 did not catch its rules
        // either.
        assertEquals(new HashSet<>(asList("TapApp-B-15:34-1", "Other15")), names(dm.getRulesFor("15", "34")));
        // Schedules and sensors are matched by name only, and their other fields, such as time,
        // play no part.
        assertEquals(new HashSet<>(asList("TapApp-A-5:34-1")), names(dm.getSchedulesFor("5", "34")));
        assertEquals(new HashSet<>(asList("TapApp-A-5:34-1", "TapApp-A-5:16-1")), names(dm.getSchedulesFor("5", null)));
        assertEquals(new HashSet<>(asList("TapApp-A-15:34-1")), names(dm.getSchedulesFor("15", "34")));
        assertEquals(new HashSet<>(asList("TapApp-A-5:16-1")), names(dm.getSensorsFor("5", "16")));
        assertEquals(new HashSet<>(asList("TapApp-A-5:34-1", "TapApp-A-5:16-1")), names(dm.getSensorsFor("5", null)));
        assertEquals(new HashSet<>(asList("TapApp-A-15:34-1")), names(dm.getSensorsFor("15", "34")));
    }
}

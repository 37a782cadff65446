/*
 * Tests the rules overview screen and the rule budget figure against BridgeStandIn. One test
 * applies a behaviour, adds a rule the app did not make, and clears through the confirmation
 * dialog, which also survives a recreate while it shows. It then checks that only the app's items
 * named TapApp are removed from rules, sensors, groups and schedules. The other test follows
 * getRulesUsedPercent as sensors, one large rule and groups are added. rule builds rule JSON with
 * chosen counts, and names lists the names in a bridge section.
 */
package home.automation.hue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.BridgeStandIn;

import home.automation.hue.behaviour.OnOffDimBehaviour;
import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.devices.DeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RuleOverviewTest {

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
    }

    private static void connect() throws Exception {
        StandInApp.pair(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        StandInApp.waitFor(() -> ConnectionManager.getInstance().isConnected());
    }

    /**
     * All conditions and all actions are identical copies; only their counts matter to the budget.
     */
    private static JSONObject rule(String name, int conditions, int actions) throws Exception {
        JSONArray c = new JSONArray(), a = new JSONArray();
        for (int i = 0; i < conditions; i++) {
            c.put(new JSONObject().put("address", "/sensors/2/state/buttonevent").put("operator", "eq").put("value", "16"));
        }
        for (int i = 0; i < actions; i++) {
            a.put(new JSONObject().put("address", "/groups/1/action").put("method", "PUT").put("body", new JSONObject().put("on", true)));
        }
        return new JSONObject().put("name", name).put("conditions", c).put("actions", a);
    }

    private static String names(String section) {
        StringBuilder all = new StringBuilder();
        JSONObject part = BridgeStandIn.get().read(section);
        // Names are joined with a semicolon after each one, so a section holding only Foreign
        // reads "Foreign;".
        part.keys().forEachRemaining(id -> all.append(part.optJSONObject(id).optString("name")).append(';'));
        return all.toString();
    }

    @Test
    public void clearRulesAfterConfirmationRemovesTheAppsResources() throws Exception {
        connect();
        DeviceManager.getInstance().applyScenario("2", "16", new OnOffDimBehaviour("", Arrays.asList("1", "2")));
        BridgeStandIn.get().add("rules", rule("Foreign", 1, 1));
        for (String section : new String[] {"rules", "sensors", "groups", "schedules"}) {
            // Before clearing, every one of the four sections must hold something named TapApp.
            assertEquals(section, true, names(section).contains("TapApp"));
        }
        ActivityController<HARulesOverViewActivity> screen = Robolectric.buildActivity(HARulesOverViewActivity.class).setup();
        screen.get().findViewById(R.id.clear_rules_button).performClick();
        StandInApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // turned while the confirmation shows: the dialog comes back for the new screen
        HARulesOverViewActivity a = screen.recreate().get();
        // The recreated screen shows its own dialog, told apart from the old one by identity.
        StandInApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        TextView figure = a.findViewById(R.id.tv_progress_horizontal);
        // 12% with the behaviour applied. After the clearing below it falls back to 6%, the figure
        // the other test sees right after connecting.
        assertEquals("12%", figure.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        StandInApp.waitFor(() -> "6%".equals(figure.getText().toString()));
        assertEquals("Foreign;", names("rules"));
        for (String section : new String[] {"sensors", "groups", "schedules"}) {
            assertFalse(section, names(section).contains("TapApp"));
        }
    }

    @Test
    public void rulesUsedPercentIsTheFullestBudgetCapped() throws Exception {
        DeviceManager manager = DeviceManager.getInstance();
        // With no connection nothing is counted, so the figure is 0.
        assertEquals(0, manager.getRulesUsedPercent());
        connect();
        assertEquals(6, manager.getRulesUsedPercent());
        // The figure follows the fullest budget, not a sum. 19 more sensors raise it to 32, while
        // a rule with 100 conditions and 200 actions moves it only to 37.
        for (int i = 0; i < 19; i++) {
            BridgeStandIn.get().add("sensors", new JSONObject().put("name", "s").put("type", "CLIPGenericStatus"));
        }
        assertEquals(32, manager.getRulesUsedPercent());
        BridgeStandIn.get().add("rules", rule("r", 100, 200));
        assertEquals(37, manager.getRulesUsedPercent());
        for (int i = 0; i < 16; i++) {
            BridgeStandIn.get().add("groups", new JSONObject().put("name", "g"));
        }
        // 16 more groups fill one budget past its limit, and the result is capped at 100.
        assertEquals(100, manager.getRulesUsedPercent());
    }
}

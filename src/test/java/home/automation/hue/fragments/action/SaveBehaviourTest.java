package home.automation.hue.fragments.action;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.philips.lighting.hue.listener.PHSensorListener;
import com.philips.lighting.hue.sdk.BridgeStandIn;

import home.automation.hue.MainActivity;
import home.automation.hue.R;
import home.automation.hue.StandInApp;
import home.automation.hue.auth.AuthDialog;
import home.automation.hue.behaviour.LightEffect;
import home.automation.hue.behaviour.SceneBehaviour;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.devices.DeviceManager;
import home.automation.hue.fragments.BehaviourPagerAdapter;
import home.automation.hue.fragments.BehaviourType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static home.automation.hue.fragments.BehaviourType.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SaveBehaviourTest {
    /**
     * By the naming tested in RuleReadBackTest, both rules belong to sensor 3, button 20, not to
     * the sensor 2 buttons read back here.
     */
    private static final String HALLO = "{name:'TapApp-Hallo001-3:20-on1-1'}", XMS = "{name:'TapApp-Xms1-3:20-A-1'}";
    /**
     * Set by start(). Tests that don't call start() must not use it.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
    }

    private static String tapRule(String button, String scene) {
        return "{name:'Tap 2." + button + "',conditions:[{address:'/sensors/2/state/buttonevent',operator:'eq',value:'"
                + button + "'}],actions:[{address:'/groups/0/action',method:'PUT',body:{scene:'" + scene + "'}}]}";
    }

    private void start(String... rules) throws Exception {
        StandInApp.pair(RuntimeEnvironment.getApplication());
        for (String r : rules) {
            BridgeStandIn.get().add("rules", new JSONObject(r));
        }
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInApp.waitFor(() -> page(1) != null && row(page(1), "Hall") != null);
        // Drains the bridge executor once more, then idles the main looper once, since waitFor(()
        // -> true) idles before it checks. This lets late answers settle before the test acts.
        BridgeStandIn.get().executor().submit(() -> { }).get();
        StandInApp.waitFor(() -> true);
    }

    private ViewPager pager() {
        return a.findViewById(R.id.action_pager);
    }

    private BehaviourPagerAdapter adapter() {
        return (BehaviourPagerAdapter) pager().getAdapter();
    }

    /**
     * Null while the adapter has not created the fragment or its view.
     */
    private View page(int i) {
        Fragment f = adapter().getFragment(i);
        return f == null ? null : f.getView();
    }

    private View go(int i) throws Exception {
        pager().setCurrentItem(i);
        StandInApp.waitFor(() -> page(i) != null);
        return page(i);
    }

    private View host(BehaviourType type) {
        Fragment f = type.createFragment();
        // commitNow so the view exists as soon as this returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.getView();
    }

    /** The lamp or scene row showing this name. */
    private static View row(View v, String name) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(name)) {
            return (View) v.getParent();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), name);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Returns the cache's on-light ids after the click, which is the lamp set the save should
     * write.
     */
    private static Set<String> toggle(View v, String lamp) throws Exception {
        StandInApp.waitFor(() -> row(v, lamp) != null);
        row(v, lamp).performClick();
        return new HashSet<>(DeviceCache.getInstance().getOnLightIds());
    }

    /**
     * A page that refuses the save shows no progress dialog, and the assertion then names that
     * page.
     */
    private static void save(View v, String page) throws Exception {
        v.findViewById(R.id.txtview_savesetting).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(page + " starts no save", progress != null && progress.isShowing());
        StandInApp.waitFor(() -> !progress.isShowing());
    }

    private static LightEffect readBack(String button) {
        return DeviceManager.getInstance().buildScenario("2", button);
    }

    /**
     * Joins the five sections' JSON text so the whole store can be compared before and after.
     */
    private static String store() {
        String s = "";
        for (String k : new String[] {"rules", "sensors", "groups", "schedules", "scenes"}) {
            s += BridgeStandIn.get().read(k);
        }
        return s;
    }

    @Test
    public void lightPagesSaveTheChosenLampsAndReadThemBack() throws Exception {
        start(HALLO, XMS);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            titles.add("" + adapter().getPageTitle(i));
        }
        assertEquals(asList("Hue", "OnOff", "Scene", "DimDown", "DimUp", "ColorLoop", "Blink", "Random", "Halloween",
                "Christmas", "Unknown"), titles);
        // The lamp choice carries from page to page. Each click on Hall flips lamp 4 in or out,
        // starting by removing it from all four.
        boolean hall = true;
        // every page from OnOff to Christmas but Scene, which has its own test
        for (int i = 1; i < 10; i = i == 1 ? 3 : i + 1) {
            View v = go(i);
            row(v, "Hall").performClick();
            hall = !hall;
            save(v, titles.get(i));
            // In this test the saves land on button 16.
            LightEffect back = readBack("16");
            // positionOf maps the read-back effect to its page, and the pager is expected to move
            // to that page too.
            assertEquals(titles.get(i), i, adapter().positionOf(back));
            assertEquals(titles.get(i), i, pager().getCurrentItem());
            assertEquals(titles.get(i), new HashSet<>(hall ? asList("1", "2", "3", "4") : asList("1", "2", "3")),
                    new HashSet<>(back.getLightIds()));
        }
    }

    @Test
    public void huePageConvertsTheActiveScene() throws Exception {
        start(tapRule("16", "relax1"), tapRule("17", "off3"));
        assertEquals(0, pager().getCurrentItem());
        // The Hue page shows the button's scene shortened, as shortenName does.
        assertEquals("Relax on", ((TextView) page(0).findViewById(R.id.currentScene)).getText().toString());
        save(page(0), "Hue");
        LightEffect back = readBack("16");
        // The scene tap on button 16 turns into a SceneBehaviour on page 2 with the same scene id.
        assertEquals(2, adapter().positionOf(back));
        assertEquals(asList("relax1"), ((SceneBehaviour) back).getSceneIds());

        // Makes button 17 active, so the Hue page is rebuilt for the "off3" rule.
        DeviceCache.getInstance().updateCode("2", "17");
        StandInApp.waitFor(() -> page(0) != null);
        save(page(0), "Hue");
        back = readBack("17");
        // The off3 scene turns into the OnOff page with all four lamps.
        assertEquals(1, adapter().positionOf(back));
        assertEquals(new HashSet<>(asList("1", "2", "3", "4")), new HashSet<>(back.getLightIds()));
    }

    @Test
    public void scenePageCyclesTheChosenScenes() throws Exception {
        start();
        View v = go(2);
        row(v, "Relax").performClick();
        row(v, "Bright").performClick();
        save(v, "Scene");
        LightEffect back = readBack("16");
        assertEquals(2, adapter().positionOf(back));
        // Scene ids come back in the order they were clicked.
        assertEquals(asList("relax1", "bright2"), ((SceneBehaviour) back).getSceneIds());
    }

    @Test
    public void sensorDetailsWithoutASensorStillWakeTheSave() throws Exception {
        Field field = DeviceManager.class.getDeclaredField("sensorCreateListener");
        field.setAccessible(true);
        PHSensorListener created = (PHSensorListener) field.get(DeviceManager.getInstance());
        long begun = System.currentTimeMillis();
        // The thread starts while this thread holds the listener's monitor, so its notify cannot
        // come before wait() releases the monitor. Without a notify, wait runs the full 10 s and
        // the assertion fails.
        synchronized (created) {
            new Thread(() -> created.onReceivingSensorDetails(null)).start();
            created.wait(10000);
        }
        assertTrue(System.currentTimeMillis() - begun < 10000);
    }

    @Test
    public void unknownPageForAButtonWithNothingRecognised() throws Exception {
        // A rule with a condition but no actions, so no effect recognises button 16.
        start("{name:'Dimmer',conditions:[{address:'/sensors/2/state/buttonevent',operator:'eq',value:'16'}]}");
        assertNull(readBack("16"));
        assertEquals(8, pager().getCurrentItem());
        // That page's view is a TextView itself, not a layout holding one.
        assertEquals(a.getString(R.string.unknown_action), ((TextView) page(8)).getText().toString());
    }

    @Test
    public void unlistedPagesOpenAndSave() throws Exception {
        start();
        // Dismissed afterwards so that getLatestDialog in save() finds the progress dialog, not
        // this one.
        host(HueScene).findViewById(R.id.txtview_save_setting_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AuthDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // OnOffWithDimming refuses button 16, as the refusal test shows, so button 17 is made
        // active.
        DeviceCache.getInstance().updateCode("2", "17");
        View v = host(OnOffWithDimming);
        Set<String> lamps = toggle(v, "Hall");
        save(v, "OnOffWithDimming");
        assertTrue(OnOffWithDimming.matches(readBack("17")));
        assertEquals(lamps, new HashSet<>(readBack("17").getLightIds()));
    }

    @Test
    public void unlistedPagesSaveATapAndALongPress() throws Exception {
        start();
        // Each row gives the hosted type, the type expected back on button 16 and the type
        // expected on button 18.
        BehaviourType[][] pages = {{OnOff_Random, OnOff, Random}, {On_Off, On_Off, On_Off}, {DimUp_DimDown, DimUp, DimDown}};
        for (BehaviourType[] p : pages) {
            View v = host(p[0]);
            Set<String> lamps = toggle(v, "Hall");
            save(v, p[0].name());
            assertTrue(p[0].name(), p[1].matches(readBack("16")));
            assertTrue(p[0].name(), p[2].matches(readBack("18")));
            assertEquals(p[0].name(), lamps, new HashSet<>(readBack("16").getLightIds()));
        }
    }

    @Test
    public void pagesRefuseAnEmptyChoiceAndWriteNothing() throws Exception {
        start(HALLO, XMS);
        View lamps = go(1);
        // Clears all four lamps. Because the choice is shared, every lamp page now has none.
        for (String lamp : new String[] {"Ceiling", "Corner lamp", "Desk strip", "Hall"}) {
            row(lamps, lamp).performClick();
        }
        String before = store();
        List<View> pages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // go() creates each of pages 0 to 9, so each has a view to click on.
        for (int i = 0; i < 10; i++) {
            pages.add(go(i));
            names.add("" + adapter().getPageTitle(i));
        }
        for (BehaviourType t : new BehaviourType[] {OnOffWithDimming, OnOff_Random, On_Off, DimUp_DimDown}) {
            pages.add(host(t));
            names.add(t.name());
        }
        // Page 0, Hue, refuses with noConvert and page 2, Scene, with the no-scenes toast. Every
        // other page refuses with noLights.
        for (int i = 0; i < pages.size(); i++) {
            ShadowToast.reset();
            pages.get(i).findViewById(R.id.txtview_savesetting).performClick();
            assertEquals(names.get(i), i == 0 ? a.getString(R.string.noConvert) : i == 2 ? "No scenes selected!"
                    : a.getString(R.string.noLights), ShadowToast.getTextOfLatestToast());
        }
        // Choosing a scene does not help the Hue page, which needs a scene tap rule on the button.
        row(pages.get(2), "Relax").performClick();
        pages.get(0).findViewById(R.id.txtview_savesetting).performClick();
        assertEquals("Hue without a scene tap", a.getString(R.string.noConvert), ShadowToast.getTextOfLatestToast());
        // Hall back on, so the lamp check passes and the button checks below are reached.
        row(lamps, "Hall").performClick();
        String[][] refused = {{"33", "Not Allowed on middle button"}, {"16", "Not advised on left button, might decommision device"}};
        // OnOffWithDimming, at index 10, refuses button 33 and button 16 with these toasts.
        for (String[] button : refused) {
            DeviceCache.getInstance().updateCode("2", button[0]);
            pages.get(10).findViewById(R.id.txtview_savesetting).performClick();
            assertEquals(button[1], ShadowToast.getTextOfLatestToast());
        }
        // No dialog was shown, so no save started and the store stays the same.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, store());
    }

    @Test
    public void bridgeSoftwareVersionDecidesDimmingAndHueRules() throws Exception {
        start();
        // The new version is handled first, then "1018228", which counts as old.
        for (String version : new String[] {"1019100", "1018228"}) {
            boolean old = version.equals("1018228");
            BridgeStandIn.get().setSoftwareVersion(version);
            save(go(3), version);
            assertEquals(version, 3, adapter().positionOf(readBack("16")));
            JSONObject rules = BridgeStandIn.get().read("rules");
            // The rules section then holds only what the dim save wrote: 6 rules with a status
            // condition, or 1. The Random rules from the loop before are gone.
            assertEquals(version, old ? 6 : 1, rules.length());
            assertEquals(version, old, rules.toString().contains("status"));
            assertTrue(version, rules.toString().contains(old ? "TapApp-DimDn-1-f" : "TapApp-DimDn01-f"));
            save(go(7), version);
            String rule = BridgeStandIn.get().read("rules").toString();
            // The old version gets an absolute hue value, the new one a hue_inc step.
            assertTrue(version, rule.contains(old ? "\"hue\":40536" : "\"hue_inc\":-25000"));
            assertFalse(version, rule.contains(old ? "hue_inc" : "\"hue\""));
        }
    }

    @Test
    public void sceneNamesAreShortenedForDisplay() throws Exception {
        // shortenName is private and static, so it is called through reflection with a null
        // target.
        Method shorten = SaveSettingsFragment.class.getDeclaredMethod("shortenName", String.class);
        shorten.setAccessible(true);
        // shortenName turns "HIDDEN" into "Hue default" and drops a trailing number. Names without
        // these keep their text.
        assertEquals("Hue default Relax on", shorten.invoke(null, "HIDDEN Relax on 1"));
        assertEquals("Lights off", shorten.invoke(null, "Lights off 3"));
        assertEquals("Evening", shorten.invoke(null, "Evening"));
        // sanitizeSceneName keeps "Lights off 3" as it is, unlike shortenName.
        assertEquals("Hue default Relax ", SceneActionFragment.sanitizeSceneName("HIDDEN Relax on 1"));
        assertEquals("Lights off 3", SceneActionFragment.sanitizeSceneName("Lights off 3"));
    }
}

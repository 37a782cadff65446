/*
 * Tests the main screen against BridgeStandIn. The tap pager shows one page per device in name
 * order, with separate texts for no tap and for not connected. Touching areas of a device image
 * picks a button code, marks it in the image and moves the behaviour pager. The about dialog opens
 * from the menu. Helpers start MainActivity and let queued work finish, wait for a connection with
 * a given page count, find a fragment whose view exists, read a page's label, and tap a point
 * given as fractions of the image's size.
 */
package home.automation.hue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.BridgeStandIn;

import home.automation.hue.behaviour.OnOffTap;
import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.devices.DeviceManager;
import home.automation.hue.fragments.AboutFragment;
import home.automation.hue.fragments.DefaultTapSelectionFragment;
import home.automation.hue.fragments.DualSwitchFragment;
import home.automation.hue.utils.BridgeSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
    }

    private MainActivity start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty task submitted and awaited on BridgeStandIn's executor returns only after the
        // tasks queued before it have run.
        BridgeStandIn.get().executor().submit(() -> { }).get();
        StandInApp.waitFor(() -> true);
        return a;
    }

    /**
     * Pairs first so the screen connects, then waits for both the connection and the page count
     * before any page is read.
     */
    private MainActivity connected(int pages) throws Exception {
        StandInApp.pair(app);
        MainActivity a = start();
        StandInApp.waitFor(() -> ConnectionManager.getInstance().isConnected()
                && ((ViewPager) a.findViewById(R.id.tap_pager)).getAdapter().getCount() == pages);
        return a;
    }

    /**
     * Goes through all fragments and keeps the last one of the type whose view exists. Returns
     * null when none matches.
     */
    private static <T extends Fragment> T page(MainActivity a, Class<T> type) {
        T found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private static String label(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.tap_name_text_field)).getText().toString();
    }

    /**
     * fx and fy are fractions of the image's size. On a 600 by 600 image, 0.5 and 5.0/6 touch at x
     * 300, y 500. It waits for layout to give the image a width, then sends down and up at the
     * same point 10 ms apart. The image returned is looked up again after the touch.
     */
    private static View touch(MainActivity a, Class<? extends Fragment> type, double fx, double fy) throws Exception {
        StandInApp.waitFor(() -> page(a, type).getView().findViewById(R.id.tap_image).getWidth() > 0);
        View image = page(a, type).getView().findViewById(R.id.tap_image);
        float x = (float) (image.getWidth() * fx), y = (float) (image.getHeight() * fy);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        StandInApp.waitFor(() -> true);
        return page(a, type).getView().findViewById(R.id.tap_image);
    }

    @Test
    public void tapPagerShowsOnePagePerDeviceAndBackStepsBack() throws Exception {
        MainActivity a = connected(2);
        assertEquals("Wall switch", label(page(a, DualSwitchFragment.class)));
        assertEquals("Tap switch", label(page(a, DefaultTapSelectionFragment.class)));
        // A third device whose name sorts before Tap switch and Wall switch.
        BridgeStandIn.get().add("sensors", new JSONObject().put("name", "Attic tap").put("type", "ZGPSwitch")
                .put("manufacturername", "x").put("uniqueid", "00:00:00:00:00:42:01:01-f2"));
        DeviceCache.getInstance().refresh();
        // The refreshed cache must put the new name first.
        assertEquals("pages follow the device names", "Attic tap", DeviceCache.getInstance().getDevices().get(0).getTapName());
        ViewPager pager = a.findViewById(R.id.tap_pager);
        pager.setCurrentItem(1);
        // Back on page 1 steps to page 0 without finishing. Back again on page 0 finishes the
        // activity.
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapPagerTellsNoTapFromNotConnected() throws Exception {
        // With sensors 2 and 3 gone, no device remains, yet one page stays to show the no-tap
        // text.
        BridgeStandIn.get().remove("sensors", "2");
        BridgeStandIn.get().remove("sensors", "3");
        MainActivity a = connected(1);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.tap_pager)).getAdapter().getCount());
        assertEquals(app.getString(R.string.noTapFound), label(page(a, DefaultTapSelectionFragment.class)));

        StandInApp.reset();
        // After a reset only an unreachable address is saved, so the same single page must show
        // the not-connected text instead.
        BridgeSettings.getInstance(app).setIpAddress("127.0.0.1:1");
        MainActivity b = start();
        assertFalse(ConnectionManager.getInstance().isConnected());
        assertEquals(app.getString(R.string.notConnected), label(page(b, DefaultTapSelectionFragment.class)));
    }

    @Test
    public void touchingAButtonSelectsItAndOpensItsBehaviour() throws Exception {
        MainActivity a = connected(2);
        // A behaviour is stored for code 17 on device 2, so touching that button later finds an
        // OnOffTap to select.
        DeviceManager.getInstance().applyScenario("2", "17", new OnOffTap(Arrays.asList("1", "2"), 0));
        DeviceCache cache = DeviceCache.getInstance();
        // The tap's page index comes from its place in the device list. With two pages, 1 - tap
        // below is the other one.
        int tap = cache.getDevices().indexOf(cache.getDevice("2"));
        ((ViewPager) a.findViewById(R.id.tap_pager)).setCurrentItem(tap);

        // The bottom middle of the tap image gives code 17. Because that code has a behaviour, the
        // action pager moves to page 1.
        View image = touch(a, DefaultTapSelectionFragment.class, 0.5, 5.0 / 6);
        assertEquals("17", cache.getDeviceCode("2"));
        assertEquals(R.drawable.tap_selection_b3, image.getTag());
        assertTrue(cache.getSelectedEffect() instanceof OnOffTap);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.action_pager)).getCurrentItem());

        // The left middle gives code 18, which has no behaviour set, and the action pager goes to
        // its last page. The centre touch after that leaves the code at 18.
        touch(a, DefaultTapSelectionFragment.class, 1.0 / 6, 0.5);
        assertEquals("18", cache.getDeviceCode("2"));
        assertEquals(a.actionPagerAdapter.getCount() - 1, ((ViewPager) a.findViewById(R.id.action_pager)).getCurrentItem());
        touch(a, DefaultTapSelectionFragment.class, 0.5, 0.5);
        assertEquals("18", cache.getDeviceCode("2"));

        ((ViewPager) a.findViewById(R.id.tap_pager)).setCurrentItem(1 - tap);
        // On the dual switch, 70% down gives code 17 with the second-button image. Clicking the
        // small image then changes the code to 33.
        image = touch(a, DualSwitchFragment.class, 0.5, 0.7);
        assertEquals("17", cache.getDeviceCode("3"));
        assertEquals(R.drawable.switchlg_twobtn_selected_btn2, image.getTag());
        page(a, DualSwitchFragment.class).getView().findViewById(R.id.tap_image_small).performClick();
        assertEquals("33", cache.getDeviceCode("3"));
        // 30% down keeps 33 and shows the one-button image. Another click on the small image gives
        // 16.
        image = touch(a, DualSwitchFragment.class, 0.5, 0.3);
        assertEquals("33", cache.getDeviceCode("3"));
        assertEquals(R.drawable.switchlg_onebtn_selected, image.getTag());
        page(a, DualSwitchFragment.class).getView().findViewById(R.id.tap_image_small).performClick();
        assertEquals("16", cache.getDeviceCode("3"));
    }

    @Test
    public void aboutOpensFromTheMenuAndOkClosesIt() throws Exception {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.about);
        // The menu's fragment transaction is only queued, so it is run now to make the tagged
        // fragment findable.
        a.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((AboutFragment) a.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.about_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}

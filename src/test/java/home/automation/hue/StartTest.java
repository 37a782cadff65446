package home.automation.hue;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.BridgeStandIn;

import home.automation.hue.devices.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
    }

    @Test
    public void firstStartOpensBridgeSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HABridgeSearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ConnectionManager.getInstance().isConnected());
    }

    @Test
    public void savedAddressReconnectsAndRefillsPagers() throws Exception {
        StandInApp.pair(RuntimeEnvironment.getApplication());
        CountDownLatch gate = new CountDownLatch(1);
        BridgeStandIn.get().executor().execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null here means no search activity was launched, since pair() saved an address.
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewPager taps = main.findViewById(R.id.tap_pager);
        ViewPager actions = main.findViewById(R.id.action_pager);
        PagerAdapter before = actions.getAdapter();
        // Before the bridge answers, the tap pager holds one placeholder page.
        assertEquals(1, taps.getAdapter().getCount());
        assertEquals("Not connected to a bridge", tapName(taps));
        gate.countDown();
        // waitFor idles the main looper and drains the executor until the first tap page shows the
        // sensor's name.
        StandInApp.waitFor(() -> "Tap switch".equals(tapName(taps)));
        assertTrue(ConnectionManager.getInstance().isConnected());
        assertEquals(2, taps.getAdapter().getCount());
        // The reconnect swaps in a new action adapter, and the activity's actionPagerAdapter field
        // points to that new one.
        assertNotSame(before, actions.getAdapter());
        assertSame(main.actionPagerAdapter, actions.getAdapter());
        assertEquals(9, actions.getAdapter().getCount());
        assertEquals(8, actions.getCurrentItem());
    }

    /**
     * Reads the first tap_name_text_field found in the pager's views.
     */
    private static String tapName(ViewPager taps) {
        return ((TextView) taps.findViewById(R.id.tap_name_text_field)).getText().toString();
    }
}

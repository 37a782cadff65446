/*
 * One test of changing the bridge address in settings. The app is paired, but its saved address is
 * then replaced with one where no bridge answers. The settings screen is opened from the main
 * screen's menu, and the address preference's dialog is used to enter BridgeStandIn's address. The
 * test then waits for the connection and checks that the summary and the saved value agree. It
 * also checks that the main screen, still alive underneath, shows the tap's name.
 */
package home.automation.hue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.BridgeStandIn;

import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.utils.BridgeSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
    }

    @Test
    public void changedBridgeAddressReconnectsAndIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // pair returns the settings object, so only the address is overwritten after pairing and
        // the username stays.
        StandInApp.pair(app).setIpAddress("127.0.0.1:1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(main);
        // The menu is built and filled by hand so the settings item can be looked up and selected.
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HASettingsActivity.class.getName(), intent.getComponent().getClassName());
        HASettingsActivity settings = Robolectric.buildActivity(HASettingsActivity.class, intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        EditTextPreference ip = (EditTextPreference) fragment.findPreference("bridgeIP");
        assertEquals("127.0.0.1:1", ip.getSummary());
        String address = BridgeStandIn.get().getAddress();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Clicking row 0 opens the address preference's edit dialog, so that preference must be
        // listed first.
        list.performItemClick(null, 0, 0);
        ip.getEditText().setText(address);
        ((AlertDialog) ip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK stores the text under bridgeIP. That change is what leads to the reconnect
        // awaited here.
        StandInApp.waitFor(() -> ConnectionManager.getInstance().isConnected());
        assertEquals(address, ip.getSummary());
        assertEquals(address, BridgeSettings.getInstance(app).getIpAddress());
        ViewPager taps = main.findViewById(R.id.tap_pager);
        // The main activity built earlier is still alive, so its tap pager fills in once the
        // connection succeeds.
        StandInApp.waitFor(() -> "Tap switch".contentEquals(((TextView) taps.findViewById(R.id.tap_name_text_field)).getText()));
    }
}

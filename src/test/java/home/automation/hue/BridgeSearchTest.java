/*
 * Robolectric tests of the bridge search and link-button screens against BridgeStandIn. They cover
 * finding a bridge and searching again, the retry and error when no bridge answers, a saved
 * address that does not respond, the link-button countdown leading to the main screen, and a
 * countdown that runs out. setUp resets shared state and records each SDK error code through a
 * proxy listener. Tests poll with StandInApp.waitFor while work runs off the main thread. Dialogs
 * are checked through ShadowDialog's record of shown dialogs. openPushlink and nextStarted chain
 * the search screen to the pushlink screen through the intents each one starts.
 */
package home.automation.hue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.BridgeStandIn;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;

import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.utils.BridgeSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeSearchTest {

    /**
     * Error codes passed to onError, in arrival order. Tests check both exact sequences and the
     * absence of a code.
     */
    private final List<Integer> errors = new ArrayList<>();
    private HABridgeSearchActivity search;
    private ActivityController<HABridgeSearchActivity> searchScreen;

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
        // A dynamic proxy implements all of PHSDKListener at once, so only onError needs handling
        // here.
        PHHueSDK.getInstance().getNotificationManager().registerSDKListener((PHSDKListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PHSDKListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onError")) {
                        errors.add((Integer) a[0]);
                    }
                    // equals must return a real boolean, because null returned from a proxy method
                    // declared as boolean throws NullPointerException when it is unboxed. Identity
                    // is the answer given.
                    return m.getName().equals("equals") ? p == a[0] : null;
                }));
    }

    @Test
    public void searchListsBridgeAndSearchesAgain() throws Exception {
        search = Robolectric.buildActivity(HABridgeSearchActivity.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Searching for bridges…", shadowOf(progress).getMessage());
        ListView list = search.findViewById(R.id.bridge_list);
        // The search runs off the main thread, so the test polls until the one bridge is listed.
        // By that point the progress dialog must already be dismissed.
        StandInApp.waitFor(() -> list.getCount() == 1);
        assertFalse(progress.isShowing());
        // Asking the adapter for a fresh row shows the text a row would display, without relying
        // on laid-out children.
        assertEquals(BridgeStandIn.get().getAddress(),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // A one-element array lets the anonymous observer change the count. updateAccessPoints
        // notifies through clear and addAll.
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        search.onOptionsItemSelected(new RoboMenuItem(R.id.find_new_bridge));
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(progress, again);
        // The test waits for a change rather than a count, because the count is already 1 before
        // the second search and still 1 after it.
        StandInApp.waitFor(() -> changes[0] > 0);
        assertFalse(again.isShowing());
        assertEquals(1, list.getCount());
    }

    @Test
    public void noBridgeRetriesOnceThenShowsError() throws Exception {
        BridgeStandIn.get().setReachable(false);
        search = Robolectric.buildActivity(HABridgeSearchActivity.class).setup().get();
        assertError("Searching for bridges…", "No bridge found");
        // The same code arrives once for the first search and once for its single retry, and no
        // other error is reported.
        assertEquals(Arrays.asList(1157, 1157), errors);
    }

    @Test
    public void savedBridgeNotRespondingShowsError() throws Exception {
        // With an address saved, the screen connects to that address instead of searching, which
        // is why the expected progress message differs. The test expects no bridge to answer at
        // this address.
        BridgeSettings.getInstance(RuntimeEnvironment.getApplication())
                .setIpAddress("127.0.0.1:1");
        search = Robolectric.buildActivity(HABridgeSearchActivity.class).setup().get();
        assertError("Connecting to the bridge…", "Bridge not responding");
    }

    @Test
    public void pickedBridgeAsksPushlinkAndLinkButtonOpensMain() throws Exception {
        HAPushlinkActivity push = openPushlink();
        ProgressBar bar = push.findViewById(R.id.countdownProgressBar);
        // The bar advances step by step while the link button is not pressed. Waiting for 2
        // guarantees that several steps have passed before the check.
        StandInApp.waitFor(() -> bar.getProgress() >= 2);
        // Running the check on BridgeStandIn's executor and waiting for it puts the check after
        // tasks already queued there. It asserts that the bar moved one step per reported error
        // and that code 1158 never came.
        assertTrue(BridgeStandIn.get().executor().submit(
                () -> bar.getProgress() == errors.size() && !errors.contains(1158)).get());
        // Once the button is pressed, the screen saves the address and starts the main screen,
        // which the next two lines confirm.
        BridgeStandIn.get().pressLinkButton();
        Intent main = nextStarted(MainActivity.class);
        assertEquals(BridgeStandIn.get().getAddress(), BridgeSettings.getInstance(push).getIpAddress());
        // The main screen is built from the started intent, so it connects with the address and
        // username just saved.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        StandInApp.waitFor(() -> ConnectionManager.getInstance().isConnected());
        // the main screen clears the task: the search screen goes, the heartbeat stays
        searchScreen.destroy();
        // Dropping the bridge after the search screen is gone checks that connection loss is still
        // noticed without that screen.
        BridgeStandIn.get().setReachable(false);
        StandInApp.waitFor(() -> !ConnectionManager.getInstance().isConnected());
    }

    @Test
    public void pushlinkTimeoutShowsMessageAndOkCloses() throws Exception {
        HAPushlinkActivity push = openPushlink();
        // This lets most of the countdown pass in real time before polling for the alert. The bar
        // stands at 30 when the countdown ends.
        Thread.sleep(28000);
        AlertDialog alert = waitForAlert();
        assertEquals("Authentication failed: the link button was not pressed", shadowOf(alert).getMessage());
        assertEquals(30, ((ProgressBar) push.findViewById(R.id.countdownProgressBar)).getProgress());
        // The second dialog shown in this test must be closed by the time the alert appears.
        assertFalse(ShadowDialog.getShownDialogs().get(1).isShowing());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(push.isFinishing());
        // Without a successful link the address is never saved, so the empty default remains.
        assertEquals("", BridgeSettings.getInstance(push).getIpAddress());
    }

    /**
     * Builds the search screen, waits for the bridge row and clicks it, then builds the pushlink
     * screen from the intent that follows. searchScreen is kept so a test can destroy it later.
     */
    private HAPushlinkActivity openPushlink() throws Exception {
        searchScreen = Robolectric.buildActivity(HABridgeSearchActivity.class).setup();
        search = searchScreen.get();
        ListView list = search.findViewById(R.id.bridge_list);
        StandInApp.waitFor(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent push = nextStarted(HAPushlinkActivity.class);
        return Robolectric.buildActivity(HAPushlinkActivity.class, push).setup().get();
    }

    /**
     * Polls started intents, capturing the match in an array cell from inside the lambda. Each
     * call consumes one intent and fails if its class is not the expected one.
     */
    private Intent nextStarted(Class<?> type) throws Exception {
        Intent[] next = {null};
        StandInApp.waitFor(() -> (next[0] = shadowOf(search).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * The first latest dialog that is not a ProgressDialog is taken as the alert, and it must be
     * showing.
     */
    private static AlertDialog waitForAlert() throws Exception {
        StandInApp.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Requires exactly two dialogs: first the progress dialog with the given message, now closed,
     * then the error alert with the given title and message.
     */
    private static void assertError(String progress, String message) throws Exception {
        AlertDialog alert = waitForAlert();
        assertEquals("Error", shadowOf(alert).getTitle());
        assertEquals(message, shadowOf(alert).getMessage());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        assertEquals(progress, shadowOf((ProgressDialog) shown.get(0)).getMessage());
        assertFalse(shown.get(0).isShowing());
    }
}

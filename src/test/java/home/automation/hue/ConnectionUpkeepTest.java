/*
 * Checks how the connection to BridgeStandIn is kept, lost and restored. setUp pairs the app and
 * keeps the username returned, so each test connects as an already linked user. One test watches
 * the SDK's list of disconnected access points fill when the bridge goes away and empty when it
 * returns. The other drives ConnectionManager through loss, reconnect and an explicit disconnect,
 * watching a DeviceObserver and the SDK's list of bridges.
 */
package home.automation.hue;

import com.philips.lighting.hue.sdk.BridgeStandIn;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;

import home.automation.hue.callback.DeviceObserver;
import home.automation.hue.devices.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUpkeepTest {

    /**
     * The address at which BridgeStandIn answers, read once per test instance.
     */
    private final String address = BridgeStandIn.get().getAddress();
    private String username;

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
        username = StandInApp.pair(RuntimeEnvironment.getApplication()).getUsername();
    }

    @Test
    public void searchScreenRecordsLostBridgeAndForgetsItOnResume() throws Exception {
        Robolectric.buildActivity(HABridgeSearchActivity.class).setup();
        StandInApp.waitFor(() -> PHHueSDK.getInstance().getSelectedBridge() != null);
        // The list is held by reference and then watched as it fills and empties. The test
        // therefore relies on the SDK changing this same list object.
        List<PHAccessPoint> lost = PHHueSDK.getInstance().getDisconnectedAccessPoint();
        BridgeStandIn.get().setReachable(false);
        StandInApp.waitFor(() -> !lost.isEmpty());
        assertEquals(address, lost.get(0).getIpAddress());
        BridgeStandIn.get().setReachable(true);
        StandInApp.waitFor(lost::isEmpty);
    }

    @Test
    public void connectionManagerLosesReconnectsAndDisconnects() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        PHHueSDK sdk = PHHueSDK.getInstance();
        // A one-element array lets the anonymous observer set the flag.
        boolean[] lost = {false};
        manager.addListener(new DeviceObserver() {
            public void onConnected() {
            }

            public void onConnectionLost() {
                lost[0] = true;
            }
        });
        manager.connect(address, username);
        StandInApp.waitFor(manager::isConnected);
        BridgeStandIn.get().setReachable(false);
        StandInApp.waitFor(() -> lost[0]);
        assertFalse(manager.isConnected());
        BridgeStandIn.get().setReachable(true);
        manager.connect(address, username);
        StandInApp.waitFor(manager::isConnected);
        // Reconnecting after a loss must leave one bridge entry, not add a second.
        assertEquals(1, sdk.getAllBridges().size());
        lost[0] = false;
        manager.disconnect();
        // This is checked without waiting, so disconnect must tell listeners about the loss before
        // it returns.
        assertTrue(lost[0]);
        assertFalse(manager.isConnected());
        assertTrue(sdk.getAllBridges().isEmpty());
        // A connect after an explicit disconnect must succeed again.
        manager.connect(address, username);
        StandInApp.waitFor(manager::isConnected);
    }
}

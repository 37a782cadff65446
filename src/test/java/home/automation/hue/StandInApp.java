package home.automation.hue;

import android.content.Context;
import android.os.Looper;

import com.philips.lighting.hue.sdk.BridgeStandIn;
import com.philips.lighting.hue.sdk.PHHueSDK;

import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.devices.DeviceManager;
import home.automation.hue.utils.BridgeSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app's state between tests, and waiting for the stand-in bridge's answers.
 * Robolectric keeps static fields from one test to the next, so each test starts from reset().
 */
public final class StandInApp {

    private StandInApp() {
    }

    /** The stand-in bridge back to its seed, and new SDK and app singletons. */
    public static void reset() throws Exception {
        BridgeStandIn.get().reset();
        for (Class<?> type : new Class<?>[] {PHHueSDK.class, ConnectionManager.class, DeviceManager.class,
                DeviceCache.class, DialogHelper.class, BridgeSettings.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Leaves the app paired, as a finished pushlink does: the address saved, the username known. */
    public static BridgeSettings pair(Context context) {
        BridgeSettings settings = BridgeSettings.getInstance(context);
        settings.setIpAddress(BridgeStandIn.get().getAddress());
        BridgeStandIn.get().pressLinkButton();
        BridgeStandIn.get().createUser(settings.getUsername(), "test");
        return settings;
    }

    /** Runs the main looper and the bridge's thread until the condition holds, 20 s at most. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            BridgeStandIn.get().executor().submit(() -> { }).get();
            Thread.sleep(20);
        }
    }
}

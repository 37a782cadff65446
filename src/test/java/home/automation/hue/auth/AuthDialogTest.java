/*
 * Tests the portal sign-in dialog. The HueScene page's login button opens an AuthDialog whose
 * WebView loads an authorization URL carrying a state parameter. The test passes callback URLs
 * straight to the WebView's client and checks which of them start a token request. It also checks
 * that tokens reach shared preferences only when the portal accepts the code. Helpers find the
 * WebView by a depth-first walk of the dialog's views and read results from log lines under the
 * tag "MeetHueAuthDialog".
 */
package home.automation.hue.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.philips.lighting.hue.sdk.PortalStandIn;

import home.automation.hue.MainActivity;
import home.automation.hue.R;
import home.automation.hue.StandInApp;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.fragments.BehaviourType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null if there is none.
     */
    private static WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = web(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The dialog's authorization URL, from which the tests take the state value.
     */
    private static String loaded(AuthDialog dialog) {
        return shadowOf(web(dialog.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** Waits until the token request has ended, and gives what it logged of the portal's answer. */
    private static String tokenRequestEnded(int before) throws Exception {
        // Waits until a new result has been logged and no thread still has a TokenTask frame on
        // its stack. The second condition ensures the task has finished in full, preferences
        // included, before the caller checks them.
        StandInApp.waitFor(() -> results().size() > before && Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().equals(TokenTask.class.getName())));
        // Index before is the first result logged after the earlier count. For example,
        // tokenRequestEnded(1) returns the second result overall.
        return results().get(before);
    }

    /**
     * Keeps only result and error lines, in logging order.
     */
    private static List<String> results() {
        return ShadowLog.getLogsForTag("MeetHueAuthDialog").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Authentication result") || msg.startsWith("Error")).collect(Collectors.toList());
    }

    @Test
    public void signInStoresTheTokensForTheCodeThePortalIssued() throws Exception {
        StandInApp.pair(app);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device cache filling with two devices shows the connection has finished before the
        // page is built.
        StandInApp.waitFor(() -> DeviceCache.getInstance().getDevices().size() == 2);
        Fragment page = BehaviourType.HueScene.createFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getView().findViewById(R.id.txtview_save_setting_login).performClick();

        AuthDialog dialog = (AuthDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String state = Uri.parse(loaded(dialog)).getQueryParameter("state");
        // PortalStandIn issues a code and returns the redirect URL that carries it, with the same
        // state.
        String redirect = PortalStandIn.get().signIn(loaded(dialog));
        WebView webView = web(dialog.getWindow().getDecorView());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        SharedPreferences tokens = app.getSharedPreferences("home.automation.hue.portal", Context.MODE_PRIVATE);

        // An error callback closes the dialog, but the client still receives later URLs.
        client.onPageFinished(webView, "tapapp://callback?error=access_denied&state=" + state);
        assertFalse(dialog.isShowing());
        // The real code with a foreign state has to be ignored.
        client.onPageFinished(webView, redirect.replace("state=" + state, "state=other"));
        client.onPageFinished(webView, "tapapp://callback?code=c0de&state=" + state);
        // Index 0 proves that neither earlier callback logged a result or an error. The made-up
        // code c0de reaches the portal and is refused with 400.
        assertEquals("Authentication result: 400", tokenRequestEnded(0));
        assertTrue(tokens.getAll().isEmpty());

        // Only the portal's own redirect gets a 200 and stores both tokens.
        client.onPageFinished(webView, redirect);
        assertEquals("Authentication result: 200", tokenRequestEnded(1));
        assertFalse(tokens.getString("accessToken", "").isEmpty());
        assertFalse(tokens.getString("refreshToken", "").isEmpty());
    }

    @Test
    public void extractCodeTakesOnlyACodeWithItsOwnState() {
        // Built on the application context with no activity; show() alone makes the WebView load
        // its URL.
        AuthDialog dialog = new AuthDialog(app, "id", "secret", 280, 420);
        dialog.show();
        String state = Uri.parse(loaded(dialog)).getQueryParameter("state");
        String base = "tapapp://callback?";
        // These cases return null: no query at all, an error parameter even alongside a valid code
        // and state, a missing code, a missing state, and a state with an extra character.
        assertNull(dialog.extractCode("tapapp://callback"));
        assertNull(dialog.extractCode(base + "error=denied&code=c&state=" + state));
        assertNull(dialog.extractCode(base + "state=" + state));
        assertNull(dialog.extractCode(base + "code=c"));
        assertNull(dialog.extractCode(base + "code=c&state=" + state + "x"));
        // The code is URL-decoded: %2B becomes '+' and '+' becomes a space.
        assertEquals("a+b c", dialog.extractCode(base + "code=a%2Bb+c&state=" + state));
    }
}

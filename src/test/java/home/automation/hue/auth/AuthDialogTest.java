package home.automation.hue.auth;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInApp.reset();
    }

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

    private static String loaded(AuthDialog dialog) {
        return shadowOf(web(dialog.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void signInChecksTheRedirectAndRequestsTokensForAGoodCode() throws Exception {
        StandInApp.pair(app);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInApp.waitFor(() -> DeviceCache.getInstance().getDevices().size() == 2);
        Fragment page = BehaviourType.HueScene.createFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getView().findViewById(R.id.txtview_save_setting_login).performClick();

        AuthDialog dialog = (AuthDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Uri authorize = Uri.parse(loaded(dialog));
        assertEquals("https", authorize.getScheme());
        assertEquals("/oauth2/auth", authorize.getPath());
        assertEquals("tapapp://callback", authorize.getQueryParameter("redirect_uri"));
        String state = authorize.getQueryParameter("state");
        WebView webView = web(dialog.getWindow().getDecorView());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
            client.onPageFinished(webView, "tapapp://callback?error=access_denied&state=" + state);
            assertFalse(dialog.isShowing());
            client.onPageFinished(webView, "tapapp://callback?code=c0de&state=other");
            proxy.setSoTimeout(1500);
            try {
                proxy.accept().close();
                fail("a refused redirect made a request");
            } catch (SocketTimeoutException expected) {
                // no request
            }
            assertTrue(app.getSharedPreferences("home.automation.hue.portal", Context.MODE_PRIVATE).getAll().isEmpty());

            client.onPageFinished(webView, "tapapp://callback?code=c0de&state=" + state);
            proxy.setSoTimeout(20000);
            try (Socket request = proxy.accept()) {
                String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                assertTrue(line, line.startsWith("CONNECT " + authorize.getHost() + ":443 "));
            }
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void extractCodeTakesOnlyACodeWithItsOwnState() {
        AuthDialog dialog = new AuthDialog(app, "id", "secret", 280, 420);
        dialog.show();
        String state = Uri.parse(loaded(dialog)).getQueryParameter("state");
        String base = "tapapp://callback?";
        assertNull(dialog.extractCode("tapapp://callback"));
        assertNull(dialog.extractCode(base + "error=denied&code=c&state=" + state));
        assertNull(dialog.extractCode(base + "state=" + state));
        assertNull(dialog.extractCode(base + "code=c"));
        assertNull(dialog.extractCode(base + "code=c&state=" + state + "x"));
        assertEquals("a+b c", dialog.extractCode(base + "code=a%2Bb+c&state=" + state));
    }
}

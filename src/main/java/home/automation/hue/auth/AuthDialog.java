/*
 * Shows a dialog whose WebView opens the Hue remote OAuth2 authorize page, carrying a random state
 * value made per dialog. When the page redirects to the app callback, AuthWebViewClient calls
 * extractCode, which parses the URL query and returns the code only if the state sent back equals
 * the one sent out. requestToken then hands the code to a TokenTask on a new thread, which stores
 * the tokens. The context sits in a static field so TokenTask can reach shared preferences, and
 * onCreate must run before any page event, since the client uses progressDialog.
 */
package home.automation.hue.auth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AuthDialog extends Dialog {

    private static final String TAG = "MeetHueAuthDialog";

    /**
     * Static, so each new dialog overwrites it; TokenTask reads it from its own thread after the
     * dialog may be gone.
     */
    static Context context;
    /**
     * Package-visible so AuthWebViewClient can show it on page start and dismiss it on page
     * finish; null until onCreate.
     */
    ProgressDialog progressDialog;
    private String clientId;
    /**
     * Passed unchanged to TokenTask, which sends it after "Basic " in the Authorization header.
     */
    private String authorization;
    private final String state;
    private WebView webView;
    private LinearLayout layout;
    /**
     * Width and height are in dp; onCreate converts them to pixels.
     */
    private int width;
    private int height;


    public AuthDialog(Context context, String clientId, String authorization, int w, int h) {

        super(context);

        AuthDialog.context = context;

        this.clientId = clientId;
        this.authorization = authorization;
        // 130 random bits written in base 32 give at most 26 characters (130 / 5). The value goes
        // into the authorize URL and must come back unchanged for extractCode to accept a code.
        this.state = new BigInteger(130, new SecureRandom()).toString(32);

        width = w;
        height = h;

    }


    final String extractCode(String url) {

        String authorizationCode = null;

        Bundle values = parseUrl(url);

        final String error = values.getString("error");

        if (error != null) {

            Log.e(TAG, error);

        } else {

            final String auth_code = values.getString("code");

            if (auth_code != null) {

                // A missing state is told apart from a wrong one. A bare "state" with no "=" is
                // stored as " " and so fails the equals check.
                if(values.containsKey("state")) {

                    if (state.equals(values.getString("state"))) {

                        authorizationCode = values.getString("code");

                    } else {

                        Log.e(TAG, "State value did not match! Man-in-the-middle attack?");

                    }

                } else {

                    Log.e(TAG, "ERROR: No State value received!");

                }

            } else {

                Log.e(TAG, "ERROR: received no authorization code");

            }

        }

        return authorizationCode;

    }


    private WebView createWebView() {

        // The redirect_uri must begin with the prefix AuthWebViewClient.onPageFinished checks,
        // since that check is the only path to extractCode.
        String authorizeUrl = "https://api.meethue.com/oauth2/auth?" +
                "clientid=" + clientId +
                "&response_type=code" +
                "&state=" + state +
                "&deviceid=Android" +
                "&devicename=Android" +
                "&appid=tapapp" +
                "&redirect_uri=tapapp://callback";

        WebView webView = new WebView(getContext());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new AuthWebViewClient(this));

        webView.getSettings().setJavaScriptEnabled(true);

        // setSavePassword is only called up to API level 18 (JELLY_BEAN_MR2).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            webView.getSettings().setSavePassword(false);

        }

        // Loading starts here, before the dialog is shown, and page events call
        // progressDialog.show(). So the progress dialog must already exist when this runs.
        webView.loadUrl(authorizeUrl);

        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        return webView;

    }

    /**
     * Returns at once; the token exchange runs on a new thread, so no network work runs on the
     * caller's thread. The result is never returned here, only stored by TokenTask.
     */
    final void requestToken(String authorizationCode) {

        try {

            Map<String,String> parameters = new HashMap<>();

            parameters.put("grant_type", "authorization_code");
            parameters.put("code", authorizationCode);

            new Thread(new TokenTask(authorizationCode, authorization)).start();

        } catch (Exception e) {

            Log.w(TAG, e.toString());

        }

    }


    /**
     * Splits on "&", then each part on "="; a part with exactly two pieces has both decoded as
     * UTF-8. Any other part stores its decoded first piece with the value " ". Example:
     * "code=a%20b&flag&x=1=2" gives code="a b", flag=" ", x=" ". A repeated key keeps the last
     * value.
     */
    private static Bundle parseQuery(String query) {

        Bundle values = new Bundle();

        if (query != null) {

            final String[] parameters = query.split("&");

            for (String parameter : parameters) {

                final String[] elements = parameter.split("=");

                try {

                    if (elements.length == 2) {

                        values.putString(URLDecoder.decode(elements[0], "UTF-8"), URLDecoder.decode(elements[1], "UTF-8"));

                    } else {

                        values.putString(URLDecoder.decode(elements[0], "UTF-8"), " ");

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        }

        return values;

    }

    private static Bundle parseUrl(String url) {

        Bundle parameters;

        try {

            // Only the text between the first and second "?" is parsed. A URL without "?" throws
            // here, giving an empty Bundle, and extractCode then returns null.
            parameters = parseQuery(url.split("\\?")[1]);

        } catch (Exception ex) {

            Log.e(TAG, ex.getMessage());

            parameters = new Bundle();

        }

        return parameters;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created before createWebView, because loading starts inside it and onPageStarted shows
        // this dialog.
        progressDialog = new ProgressDialog(getContext());

        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Redirect to meethue.com...");

        webView = createWebView();

        layout = new LinearLayout(getContext());

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(webView);

        // Android requires window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Converts dp to pixels, rounding to the nearest pixel: width 300 at density 2.0 gives
        // 600.5, cast to 600.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        addContentView(layout, new FrameLayout.LayoutParams((int) (width * scale + 0.5f), (int)(height * scale + 0.5f)));

    }


}

/*
 * Drives the auth dialog from WebView page events. It shows the dialog's progress dialog when a
 * page starts and hides it when one finishes. On the callback redirect it extracts the code,
 * starts the token request if there is one, and closes the dialog either way. Any load error also
 * closes the dialog, ending the flow without a code.
 */
package home.automation.hue.auth;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AuthWebViewClient extends WebViewClient {

    private static final String TAG = "MeetHueAuthDialog";

    final AuthDialog dialog;

    AuthWebViewClient(AuthDialog dialog) {

        this.dialog = dialog;

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        // A failure while dismissing is only logged, so the callback check below still runs.
        try {

            if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {

                dialog.progressDialog.dismiss();

            }

        } catch (Exception e) {

            Log.w(TAG, "Exception onPageFinished! " + e.toString());

        }

        // only the redirect to the callback carries the authorization result
        if (url.startsWith("tapapp://callback")) {

            final String authorizationCode = dialog.extractCode(url);

            if (authorizationCode != null) {

                // success authorization
                dialog.requestToken(authorizationCode);

            } else {

                // error authorization
                Log.e(TAG, "ERROR: received no authorizationCode");

            }

            // authorization is finished
            dialog.dismiss();

        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);

        // No null check, so this relies on onCreate having made progressDialog before the WebView
        // loads.
        dialog.progressDialog.show();

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);

        Log.e(TAG, "onReceivedError: " + errorCode + "." + description);

        // Checked so an error after the dialog has closed does not dismiss it twice.
        if (dialog.isShowing()) {

            dialog.dismiss();

        }

    }

}

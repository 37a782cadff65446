/*
 * Swaps an authorization code for access and refresh tokens, run on a background thread. It posts
 * to the Hue OAuth2 token endpoint with the code and grant type in the query and Basic
 * authorization in a header. It then reads the whole response body as JSON and saves both tokens
 * in private shared preferences. Failures are only logged or printed; nothing reaches the caller.
 */
package home.automation.hue.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

class TokenTask implements Runnable {

    private static final String TAG = "MeetHueAuthDialog";

    private final String code;

    private final String authorization;

    TokenTask(String code, String authorization) {

        this.code = code;

        this.authorization = authorization;

    }

    @Override
    public void run() {

        HttpResponse response = null;

        final HttpPost httpPost = new HttpPost("https://api.meethue.com/oauth2/token?code=" + code + "&grant_type=authorization_code");

        httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httpPost.setHeader("Authorization", "Basic " + authorization);

        // now send this pack to the  OAuth 2 server
        final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");

        try {

            // On IOException there is no response to read, so the client is closed here and the
            // method returns before the finally block below exists.
            response = httpClient.execute(httpPost);

            Log.d(TAG, "Authentication result: " + response.getStatusLine().getStatusCode());

        } catch (IOException e) {

            Log.d(TAG, "Error: " + e.getMessage());

            // no response to read
            httpClient.close();
            return;

        }

        try {

            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            final String json = new Scanner(response.getEntity().getContent()).useDelimiter("\\A").next();

            try {

                // extract first your access token
                final JSONObject httpPostResult = new JSONObject(json);

                // Both keys are read before anything is stored, so if either is missing
                // JSONException skips both writes.
                final String aToken = httpPostResult.getString("access_token");
                final String rToken = httpPostResult.getString("refresh_token");

                // Uses the static context left by the most recent AuthDialog.
                final SharedPreferences tokens = AuthDialog.context.getSharedPreferences("home.automation.hue.portal", Context.MODE_PRIVATE);

                // Two separate edits, each committed in the background by apply().
                tokens.edit().putString("accessToken", aToken).apply();
                tokens.edit().putString("refreshToken", rToken).apply();

            } catch (JSONException e) {

                e.printStackTrace();

            }

        } catch (IllegalStateException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // Closes the client on every path once a response was received.
            httpClient.close();

        }

    }

}

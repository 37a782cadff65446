package home.automation.hue.behaviour;

import android.util.Log;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridgeConfiguration;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Posts JSON to the selected bridge's REST interface, for the rules and schedules that the SDK
 * calls do not cover.
 */
public class BridgeApi {

    /**
     * POSTs body to http://<bridge address>/api/<username><path> and returns the id of the
     * bridge's success answer, or null when the request fails or the bridge answers an error.
     */
    public static String post(String path, String body) {
        PHBridgeConfiguration config = PHHueSDK.getInstance().getSelectedBridge().getResourceCache().getBridgeConfiguration();
        try {
            URL url = new URL("http://" + config.getIpAddress() + "/api/" + config.getUsername() + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            String answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            return new JSONArray(answer).getJSONObject(0).getJSONObject("success").getString("id");
        } catch (IOException | JSONException e) {
            Log.e("HABridgeApi", "POST " + path + " failed: " + e.getMessage());
            return null;
        }
    }
}

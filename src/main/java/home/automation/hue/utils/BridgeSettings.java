package home.automation.hue.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The saved bridge address and username, kept in the app's default preferences. The address is
 * stored under "bridgeIP", the key of the settings screen's address preference, so both show the
 * same value. A username is made on the first start and kept from then on.
 */
public class BridgeSettings {

    private static BridgeSettings instance = null;
    private final Context context;
    private final SharedPreferences preferences;

    private BridgeSettings(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (getUsername().isEmpty()) {
            setUsername(UUID.randomUUID().toString().replace("-", ""));
        }
    }

    public static synchronized BridgeSettings getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new BridgeSettings(appContext);
        }
        return instance;
    }

    /**
     * An empty string while no address is saved.
     */
    public String getIpAddress() {
        return preferences.getString("bridgeIP", "");
    }

    public void setIpAddress(String ipAddress) {
        preferences.edit().putString("bridgeIP", ipAddress).apply();
    }

    public String getUsername() {
        return preferences.getString("username", "");
    }

    public void setUsername(String username) {
        preferences.edit().putString("username", username).apply();
    }
}

/*
 * Preference screen for the bridge address. onCreate shows the stored address as the summary of
 * the bridgeIP preference and attaches BridgeIpChangeListener, which calls reconnectBridge with
 * the edited value. Both methods refresh the static HASettingsActivity.bridgeSettings from
 * BridgeSettings.getInstance before reading it.
 */
package home.automation.hue;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.utils.BridgeSettings;

public class SettingsFragment extends PreferenceFragment {
	
	/**
	 * A null newIp falls back to the stored address, so the call reconnects to the same bridge.
	 * The stored username is always reused.
	 */
	final void reconnectBridge(String newIp, String bridgemac)
	{				
		Log.d("SettingsActivity", "Setting changed reconnect to bridge");
		// BridgeIpChangeListener calls this before it saves the new address, so oldIp here is
		// still the previous value.
		HASettingsActivity.bridgeSettings = BridgeSettings.getInstance(getActivity().getApplicationContext());
		String oldIp = HASettingsActivity.bridgeSettings.getIpAddress();
		String oldUsername = HASettingsActivity.bridgeSettings.getUsername();
		
		if (newIp==null)
			newIp=oldIp;

		//Disconnect from the current bridge before connecting to the new address.
		ConnectionManager.getInstance().disconnect();
		// The connection manager's disconnect is called before connect. The new address is used
		// only for this connection; BridgeIpChangeListener stores it afterwards.
		ConnectionManager.getInstance().connect(newIp, oldUsername);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
		HASettingsActivity.bridgeSettings = BridgeSettings.getInstance(getActivity().getApplicationContext());
		String oldIp = HASettingsActivity.bridgeSettings.getIpAddress();
		Log.d("SettingsActivity", oldIp);
		final Preference bridgeIP = findPreference("bridgeIP");
		// The summary shows the stored address; BridgeIpChangeListener replaces it on each edit.
		bridgeIP.setSummary(oldIp);
		bridgeIP.setOnPreferenceChangeListener(new BridgeIpChangeListener(this));
	}
}

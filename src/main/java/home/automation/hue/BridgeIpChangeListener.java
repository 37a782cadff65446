/*
 * Applies an edited bridge address from the settings screen.
 */
package home.automation.hue;

import android.preference.Preference;

class BridgeIpChangeListener implements Preference.OnPreferenceChangeListener
{
	final SettingsFragment fragment;

	BridgeIpChangeListener(final SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// The summary changes first, so the screen shows the new address at once. The stored value
		// is written only after the reconnect has started.
		preference.setSummary((CharSequence) newValue);
		fragment.reconnectBridge((String) newValue, null);
		HASettingsActivity.bridgeSettings.setIpAddress((String) newValue);
		// Returning true lets the preference keep the new value.
		return true;
	}
}

/*
 * An activity whose whole content is the settings fragment. It adds that fragment only when the
 * activity is first created.
 */
package home.automation.hue;

import android.app.Activity;
import android.os.Bundle;

import home.automation.hue.utils.BridgeSettings;

/**
 * Shows SettingsFragment. SettingsFragment sets bridgeSettings, which BridgeIpChangeListener reads.
 */
public class HASettingsActivity extends Activity
{
	static BridgeSettings bridgeSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After a rotation the framework restores the fragment it already holds, so adding another
		// one here would stack a second copy.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}

/*
 * Saves two toggle effects for the same lights that are on, through saveSettingWithDelay: one
 * built with true for the selected tap's current code, and one built with false for its partner
 * code. When no light is on, it only shows a toast.
 */
package home.automation.hue.fragments.action;

import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.ToggleTap;

public class PairedActionFragment extends BaseLightSelectionFragment
{
	public static PairedActionFragment newInstance()
	{
		PairedActionFragment fragment = new PairedActionFragment();
		return fragment;
	}

	@Override
	public void onTryIt()
	{
		Log.d(this.logTag, "#### button try it");
	}

	@Override
	public void onSaveSettings()
	{
		if (manager.getOnLightIds().size() != 0)
		{
			final ToggleTap pairedSettings = EffectFactory.createToggleEffect(this.manager.getOnLightIds(), true);
			// The partner effect differs from the paired one only in the boolean argument.
			final ToggleTap partnerSettings = EffectFactory.createToggleEffect(this.manager.getOnLightIds(), false);

			final String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
			final String code = manager.getDeviceCode(tapId);
			// The partner is the code plus 2, or "32" for "33". Example: "17" pairs with "19". A
			// non-numeric code throws NumberFormatException.
			final String partnerCode = Integer.toString(Integer.parseInt(code) + 2);
			// For "33", partnerCode is still computed as "35", but "32" is passed in its place.
			saveSettingWithDelay(tapId, code, pairedSettings, (code.equals("33") ? "32" : partnerCode), partnerSettings);

		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();

		}

	}

}

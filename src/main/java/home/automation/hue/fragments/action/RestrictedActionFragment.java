/*
 * Saves an on/off-dim effect for the lights that are on, on the current button code of the
 * selected tap, unless that code is refused or gives a warning. When no light is on, it only shows
 * a toast.
 */
package home.automation.hue.fragments.action;

import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.OnOffDimBehaviour;

public class RestrictedActionFragment extends BaseLightSelectionFragment
{
    public static RestrictedActionFragment newInstance()
    {
        RestrictedActionFragment fragment = new RestrictedActionFragment();
        return fragment;
    }
    
    
    @Override
	public void onTryIt() {
		Log.d(this.logTag,"#### button try it");
	}

	@Override
    public void onSaveSettings()   
	{
		if (manager.getOnLightIds().size() != 0)
		{
            // The effect is built before the code check, so it is created even when the save is
            // refused.
            final OnOffDimBehaviour buttonSettings = EffectFactory.createOnOffDimEffect("", this.manager.getOnLightIds());

            String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            String code = manager.getDeviceCode(tapId);
            // "33" is refused and "16" only gets a warning. Neither is saved, while every other
            // code saves the on/off-dim effect.
            if (code.equals("33"))
            {
                Toast.makeText(getActivity(), "Not Allowed on middle button", Toast.LENGTH_SHORT).show();
            }
            else if (code.equals("16"))
            {
                Toast.makeText(getActivity(), "Not advised on left button, might decommision device", Toast.LENGTH_SHORT).show();
            }
            else
            {
                saveSetting(tapId, code, buttonSettings);
            }

		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();

		}

	}
}

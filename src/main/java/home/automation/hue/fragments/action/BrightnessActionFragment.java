/*
 * Saves a blink effect for the lights that are on, on the current button code of the selected tap.
 * When no light is on, it only shows a toast. The try-it button only writes a log line.
 */
package home.automation.hue.fragments.action;

import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.BlinkEffect;
import home.automation.hue.behaviour.EffectFactory;

public class BrightnessActionFragment extends BaseLightSelectionFragment
{
    public static BrightnessActionFragment newInstance()
    {
        BrightnessActionFragment fragment = new BrightnessActionFragment();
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
            // The blink effect is created with an empty name and the current list of lights that
            // are on.
            BlinkEffect blink = EffectFactory.createBlinkEffect("", this.manager.getOnLightIds());
            
            String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            saveSetting(tapId, manager.getDeviceCode(tapId), blink);

		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();

		}
	}
}

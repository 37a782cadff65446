/*
 * Saves a colour-loop effect for the lights that are on, on the current button code of the
 * selected tap. When no light is on, it only shows a toast. The try-it button only writes a log
 * line.
 */
package home.automation.hue.fragments.action;

import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.ColorLoopAutomation;
import home.automation.hue.behaviour.EffectFactory;

public class ColorActionFragment extends BaseLightSelectionFragment
{
    public static ColorActionFragment newInstance()
    {
        ColorActionFragment fragment = new ColorActionFragment();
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
            // Unlike the blink and dim effects, the colour loop is created without a name
            // argument.
            ColorLoopAutomation loopSettings = EffectFactory.createColorLoopEffect(this.manager.getOnLightIds());
            String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            saveSetting(tapId, manager.getDeviceCode(tapId), loopSettings);

		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();

		}

	}
}

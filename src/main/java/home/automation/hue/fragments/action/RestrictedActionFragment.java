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
        return new RestrictedActionFragment();
    }
    
    
    @Override
	public void getDefaultTapId() {
		Log.d(this.logTag,"#### button try it");
	}

	@Override
    public void onSaveSettings()   
	{
		if (manager.getOnLightIds().size() != 0)
		{
            // The effect is built before the tap check, so it is simply dropped when the tap is
            // refused.
            final OnOffDimBehaviour buttonSettings = EffectFactory.createOnOffDimEffect("", this.manager.getOnLightIds());

            String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            String tapName = manager.getDeviceName(tapId);
            // "33" is refused and "16" only gets a warning. Neither is saved, while every other
            // name saves the on/off-dim effect.
            if (tapName.equals("33"))
            {
                Toast.makeText(getActivity(), "Not Allowed on middle button", Toast.LENGTH_SHORT).show();
            }
            else if (tapName.equals("16"))
            {
                Toast.makeText(getActivity(), "Not advised on left button, might decommision device", Toast.LENGTH_SHORT).show();
            }
            else
            {
                saveSetting(tapId, tapName, buttonSettings);
            }

		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();

		}

	}
}

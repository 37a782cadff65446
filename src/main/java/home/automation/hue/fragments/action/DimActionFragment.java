package home.automation.hue.fragments.action;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.LightEffect;
import home.automation.hue.devices.DeviceManager;

public class DimActionFragment extends BaseLightSelectionFragment
{
    /**
     * The direction is stored under "dim" and read back when the settings are saved.
     */
    public static DimActionFragment newInstance(int direction)
    {
        DimActionFragment fragment = new DimActionFragment();
        Bundle args = new Bundle();
        args.putInt("dim", direction);
        fragment.setArguments(args);
        return fragment;
    }
    
	@Override
	public void onTryIt() {
		// Logs the dim value, falling back to 99 when the argument is missing.
		Log.d(this.logTag,"#### button try it: "+getArguments().getInt("dim",99));
	}
	
	@Override
	public void onSaveSettings()
	{
		if (manager.getOnLightIds().size() != 0)
		{
            String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            
            final LightEffect dimSettings;
            // Above 1018228, dim 0 gives a dim-up effect and any other value a dim-down effect, and
            // the value itself is not used. Otherwise the value goes into the dim effect.
            if(DeviceManager.getInstance().getSoftwareVersion() > 1018228 )
            {
                if (getArguments().getInt("dim") == 0)
                {
                    dimSettings = EffectFactory.createDimUpEffect(this.manager.getOnLightIds());
                }
                else
                {
                    dimSettings = EffectFactory.createDimDownEffect(this.manager.getOnLightIds());
                }
            }
            else
            {
                // getInt returns 0 when "dim" is missing.
                final int dimValue = getArguments().getInt("dim");
                dimSettings = EffectFactory.createDimEffect("", this.manager.getOnLightIds(), dimValue);
            }
            saveSetting(tapId, manager.getDeviceCode(tapId), dimSettings);

		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();

		}
	}
}

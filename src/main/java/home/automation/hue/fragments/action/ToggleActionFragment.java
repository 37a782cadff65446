package home.automation.hue.fragments.action;

import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.DimAutomation;
import home.automation.hue.behaviour.EffectFactory;

public class ToggleActionFragment extends BaseLightSelectionFragment
{
    public static ToggleActionFragment newInstance()
    {
        return new ToggleActionFragment();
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
            // Two dim effects: 0 for the selected tap and 1 for its partner tap.
            final DimAutomation dimSettingsUp = EffectFactory.createDimEffect("", this.manager.getOnLightIds(), 0);
            final DimAutomation dimSettingsDown = EffectFactory.createDimEffect("", this.manager.getOnLightIds(), 1);
            final String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            final String tapName = manager.getDeviceName(tapId);
            // The partner is this name plus 2, except that "33" pairs with "32". Example: "16"
            // pairs with "18". A non-numeric name makes parseInt throw NumberFormatException.
            final String partnerTapName = Integer.toString(Integer.parseInt(tapName) + 2);
            saveSettingWithDelay(tapId, tapName, dimSettingsUp, (tapName.equals("33") ? "32" : partnerTapName), dimSettingsDown);
        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();
        }
    }
}

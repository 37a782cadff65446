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
        ToggleActionFragment fragment = new ToggleActionFragment();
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
            // Two dim effects: 0 for the selected tap and 1 for its partner tap.
            final DimAutomation dimSettingsUp = EffectFactory.createDimEffect("", this.manager.getOnLightIds(), 0);
            final DimAutomation dimSettingsDown = EffectFactory.createDimEffect("", this.manager.getOnLightIds(), 1);
            final String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            final String code = manager.getDeviceCode(tapId);
            // The partner is this code plus 2, except that "33" pairs with "32". Example: "16"
            // pairs with "18". A non-numeric code makes parseInt throw NumberFormatException.
            final String partnerCode = Integer.toString(Integer.parseInt(code) + 2);
            saveSettingWithDelay(tapId, code, dimSettingsUp, (code.equals("33") ? "32" : partnerCode), dimSettingsDown);
        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();
        }
    }
}

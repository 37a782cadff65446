/*
 * Saves a Christmas effect for the lights that are on, on the current button code of the selected
 * tap, and shows the base screen on a Christmas background. When no light is on, it only shows a
 * toast, and the try-it button only writes a log line.
 */
package home.automation.hue.fragments.action;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.ChristmasEffect;
import home.automation.hue.behaviour.EffectFactory;

public class XmasActionFragment extends BaseLightSelectionFragment
{
    public static XmasActionFragment newInstance()
    {
        XmasActionFragment fragment = new XmasActionFragment();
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
            // The Christmas effect is created from the light list alone, without a name argument.
            ChristmasEffect merryXmas = EffectFactory.createChristmasEffect(this.manager.getOnLightIds());
            String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            saveSetting(tapId, manager.getDeviceCode(tapId), merryXmas);

		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();

		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base view is built first so that fragment_main exists before its background is
        // replaced. The base layout must contain that view for the lookup below to find it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout linearlayout = (LinearLayout) rootView.findViewById(R.id.fragment_main);
        linearlayout.setBackgroundResource(R.drawable.xmas_lamp_background_2);
        return rootView;
    }
}

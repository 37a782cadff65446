/*
 * Saves a Halloween effect for the lights that are on, on the current button code of the selected
 * tap, and shows the base screen on a Halloween background. When no light is on, it only shows a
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
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.HalloweenBehaviour;

public class HalloweenActionFragment extends BaseLightSelectionFragment
{
    public static HalloweenActionFragment newInstance()
    {
        HalloweenActionFragment fragment = new HalloweenActionFragment();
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
            HalloweenBehaviour halloweenSettings = EffectFactory.createHalloweenEffect("", this.manager.getOnLightIds());

            String tapId = this.manager.getDevices().get(this.manager.getSelectedIndex()).getTapId();
            saveSetting(tapId, manager.getDeviceCode(tapId), halloweenSettings);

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
      // Only the background changes here. Every listener comes from the base view.
      linearlayout.setBackgroundResource(R.drawable.halloween_lamp_bckgrnd);
      return rootView;
  }

}

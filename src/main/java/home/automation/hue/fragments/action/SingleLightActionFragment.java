/*
 * Light-selection screen that binds one on/off effect, built from the lights currently on, to the
 * selected button's tap code through saveSetting. With no lights on it only shows a toast.
 */
package home.automation.hue.fragments.action;

import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.OnOffTap;

public class SingleLightActionFragment extends BaseLightSelectionFragment {

    public static SingleLightActionFragment newInstance() {
        return new SingleLightActionFragment();
    }


    @Override
    public void onTryIt() {
        Log.d(logTag, "#### button try it");
    }

    @Override
    public void onSaveSettings() {
        // Checked first, so the factory never receives an empty id list.
        if (manager.getOnLightIds().size() != 0) {
            OnOffTap onOffTap = EffectFactory.createOnOffEffect(manager
                    .getOnLightIds(), 0);
            ButtonConfig scenarioBinding = manager.getDevices().get(manager.getSelectedIndex());
            String buttonId = scenarioBinding.getTapId();
            // buttonCode becomes SaveSettingTask's value, which may be parsed as an integer there.
            String buttonCode = manager.getDeviceCode(buttonId);
            // saveSetting shows the progress dialog and runs SaveSettingTask on a new thread.
            saveSetting(buttonId, buttonCode, onOffTap);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();
        }
    }
}

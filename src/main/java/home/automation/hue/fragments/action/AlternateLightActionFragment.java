package home.automation.hue.fragments.action;

import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.RandomTap;

public class AlternateLightActionFragment extends BaseLightSelectionFragment {

    public static AlternateLightActionFragment newInstance() {
        return new AlternateLightActionFragment();
    }

    @Override
    public void onTryIt() {
        Log.d(logTag, "#### button try it");
    }

    @Override
    public void onSaveSettings() {
        if (manager.getOnLightIds().size() != 0) {
            // The random effect is the only effect saved, and it goes through the single-write
            // save.
            RandomTap randomEffect = EffectFactory.createRandomEffect(manager
                    .getOnLightIds());
            // onClick has already checked that the selected index is below the device count.
            ButtonConfig scenarioBinding = manager.getDevices().get(manager.getSelectedIndex());
            String buttonId = scenarioBinding.getTapId();
            // buttonCode becomes SaveSettingTask's value, which may be parsed as an integer there.
            String buttonCode = manager.getDeviceCode(buttonId);
            saveSetting(buttonId, buttonCode, randomEffect);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();
        }
    }
}

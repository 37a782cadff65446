/*
 * Light-selection screen that binds two effects to the selected button, both built from the lights
 * currently on: an on/off effect for the tap and a random effect for the long press. With no
 * lights on it only shows a toast. Otherwise it derives the long-press code from the tap code and
 * passes both effects to saveSettingWithDelay.
 */
package home.automation.hue.fragments.action;

import android.util.Log;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.OnOffTap;
import home.automation.hue.behaviour.RandomTap;

public class DualLightActionFragment extends BaseLightSelectionFragment {

    public static DualLightActionFragment newInstance() {
        return new DualLightActionFragment();
    }

    @Override
    public void onTryIt() {
        Log.d(logTag, "#### button try it");
    }

    @Override
    public void onSaveSettings() {

        // Checked before the effects are built, so neither factory call receives an empty id list.
        if (manager.getOnLightIds().size() != 0) {
            OnOffTap onOffTap = EffectFactory.createOnOffEffect(manager
                    .getOnLightIds(), 0);
            // The tap and the long-press random effect are built from the same light ids.
            RandomTap onLongPress = EffectFactory.createRandomEffect(manager
                    .getOnLightIds());
            ButtonConfig scenarioBinding = manager.getDevices().get(manager.getSelectedIndex());
            String buttonId = scenarioBinding.getTapId();
            String buttonCode = manager.getDeviceCode(buttonId);
            // The long-press code is buttonCode plus two: "30" gives "32". "33" maps to "32"
            // instead of "35". buttonCode must parse as an integer.
            String onLongPressButtonCode = Integer.toString(Integer.parseInt(buttonCode) + 2);
            if (buttonCode.equals("33")) {
                onLongPressButtonCode = "32";
            }
            // On the worker thread the tap effect is written first and the long-press effect ten
            // seconds later.
            saveSettingWithDelay(buttonId, buttonCode, onOffTap, onLongPressButtonCode, onLongPress);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.noLights), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Saves one effect for a button on a worker thread. It writes the effect under the given code and
 * in one case writes it a second time. It then marks the effect as selected, notifies the cache
 * listeners and closes the progress dialog.
 */
package home.automation.hue.fragments.action;

import home.automation.hue.behaviour.DefaultButtonConfig;
import home.automation.hue.behaviour.LightEffect;
import home.automation.hue.behaviour.OnOffDimBehaviour;

class SaveSettingTask implements Runnable {

    final BaseLightSelectionFragment fragment;
    private final String buttonId;
    private final String value;
    private final LightEffect tap;

    SaveSettingTask(BaseLightSelectionFragment baseLightSelectionFragment, String buttonId, String value, LightEffect tap) {
        fragment = baseLightSelectionFragment;
        this.buttonId = buttonId;
        this.value = value;
        this.tap = tap;
    }

    @Override
    public void run() {
        if (fragment.manager != null) {
            fragment.settingsStore.applyScenario(buttonId, value, tap);
            // For a DefaultButtonConfig device and any effect other than OnOffDimBehaviour, the
            // same effect is also written under the code plus two, so "30" also writes "32". In
            // this case value must parse as an integer.
            if ((fragment.manager.getSelectedDevice() instanceof DefaultButtonConfig) && !(tap instanceof OnOffDimBehaviour)) {
                String newValue = Integer.toString(Integer.parseInt(value) + 2);
                fragment.settingsStore.applyScenario(buttonId, newValue, tap);
            }
            fragment.manager.setSelectedEffect(tap);
            fragment.manager.notifyListeners();
        }
        fragment.dismissProgress();
    }
}

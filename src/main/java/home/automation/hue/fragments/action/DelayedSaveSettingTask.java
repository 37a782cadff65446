/*
 * Saves a button with two effects on a worker thread. It writes the tap effect under the tap code,
 * waits ten seconds, then writes the long-press effect under its own code. After that it marks the
 * tap effect as selected, notifies the cache listeners and closes the progress dialog, which stays
 * up for the whole wait.
 */
package home.automation.hue.fragments.action;

import home.automation.hue.behaviour.LightEffect;

class DelayedSaveSettingTask implements Runnable {

    final BaseLightSelectionFragment fragment;
    private final String buttonId;
    private final String value;
    private final LightEffect tap;
    private final String onLongPressValue;
    private final LightEffect onLongPress;

    DelayedSaveSettingTask(BaseLightSelectionFragment baseLightSelectionFragment, String buttonId, String value, LightEffect tap, String onLongPressValue, LightEffect onLongPress) {
        fragment = baseLightSelectionFragment;
        this.buttonId = buttonId;
        this.value = value;
        this.tap = tap;
        this.onLongPressValue = onLongPressValue;
        this.onLongPress = onLongPress;
    }

    @Override
    public void run() {
        if (fragment.manager != null) {
            fragment.settingsStore.applyScenario(buttonId, value, tap);

            try {
                // If the thread is interrupted, the stack trace is printed and the long-press
                // write happens at once.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fragment.settingsStore.applyScenario(buttonId, onLongPressValue, onLongPress);

            // Only the tap effect becomes the selected effect.
            fragment.manager.setSelectedEffect(tap);
            fragment.manager.notifyListeners();
        }
        // Runs even when manager is null, so the progress dialog is not left open.
        fragment.dismissProgress();
    }
}

package home.automation.hue.fragments.action;

import android.app.ProgressDialog;

import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.SceneBehaviour;

/**
 * Saves the active scenes as one scene effect from a worker thread.
 */
class SaveSceneTask implements Runnable {

    final SceneActionFragment fragment;
    private final String buttonId;
    private final String buttonCode;

    SaveSceneTask(SceneActionFragment sceneActionFragment, String buttonId, String buttonCode) {
        fragment = sceneActionFragment;
        this.buttonId = buttonId;
        this.buttonCode = buttonCode;
    }

    @Override
    public void run() {
        if(fragment.manager != null) {
            SceneBehaviour scene = EffectFactory.createSceneEffect(fragment.manager.getActiveSceneIds());
            fragment.settingsStore.applyScenario(buttonId, buttonCode, scene);
            fragment.manager.setSelectedEffect(scene);
            fragment.manager.notifyListeners();
        }
        // Dismissed even when manager is null, because the dialog cannot be cancelled by the user.
        // Read once, because onPause may clear the field on the UI thread meanwhile.
        ProgressDialog dialog = fragment.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

package home.automation.hue.fragments.action;

/**
 * Runnable that onDataChanged posts to the UI thread for this fragment.
 */
class SceneSelectionUiTask implements Runnable {

    final SceneSelectionActionFragment fragment;

    SceneSelectionUiTask(SceneSelectionActionFragment sceneSelectionActionFragment) {
        fragment = sceneSelectionActionFragment;
    }

    @Override
    public void run() {
    }
}

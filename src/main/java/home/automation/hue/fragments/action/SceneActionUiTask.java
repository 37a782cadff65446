package home.automation.hue.fragments.action;

/**
 * Runnable that onDataChanged posts to the UI thread for this fragment.
 */
class SceneActionUiTask implements Runnable {

    final SceneActionFragment fragment;

    SceneActionUiTask(SceneActionFragment sceneActionFragment) {
        fragment = sceneActionFragment;
    }

    @Override
    public void run() {
    }
}

package home.automation.hue.fragments.action;

class BaseLightSelectionUiTask implements Runnable {

    final BaseLightSelectionFragment fragment;

    /**
     * Runnable that onDataChanged posts to the UI thread for this fragment.
     */
    BaseLightSelectionUiTask(BaseLightSelectionFragment baseLightSelectionFragment) {
        fragment = baseLightSelectionFragment;
    }

    @Override
    public void run() {
    }
}

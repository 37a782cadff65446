/*
 * Runs on the UI thread to call the fragment's updateProgress after rule cleanup.
 */
package home.automation.hue.fragments;

class ProgressUpdateRunnable implements Runnable {
	final ClearRulesRunnable owner;

	ProgressUpdateRunnable(ClearRulesRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.updateProgress();
	}
}

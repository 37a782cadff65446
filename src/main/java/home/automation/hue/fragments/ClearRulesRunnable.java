/*
 * Runs on the worker thread that startCleanup starts. It calls cleanUpAll, posts a progress
 * refresh to the UI thread if an activity is attached, and then dismisses the progress dialog if
 * it is showing.
 */
package home.automation.hue.fragments;

class ClearRulesRunnable implements Runnable {
	final RuleOvierviewFragment owner;

	ClearRulesRunnable(RuleOvierviewFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.ruleCleaner.cleanUpAll();

		android.support.v4.app.FragmentActivity activity = owner.getActivity();

		if(activity!=null){
			activity.runOnUiThread(new ProgressUpdateRunnable(this));
        }

		if (owner.progressDialog != null &&owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
	}



}

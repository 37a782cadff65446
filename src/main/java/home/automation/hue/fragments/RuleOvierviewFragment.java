/*
 * Screen that shows the percentage of rules in use, as reported by DeviceManager, and lets the
 * user clear the rules. The clear button goes through ClearRulesClickListener to clearRules, which
 * opens a ClearRuleDialogFragment. startCleanup shows a progress dialog that cannot be cancelled
 * and runs ClearRulesRunnable on a new thread; when cleanup ends, that runnable refreshes the
 * percentage on the UI thread.
 */
package home.automation.hue.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import home.automation.hue.R;
import home.automation.hue.devices.DeviceManager;

public class RuleOvierviewFragment extends Fragment {
    
	/**
	 * Package-private, like progressDialog, so that ClearRulesRunnable can reach them from the
	 * worker thread.
	 */
	DeviceManager ruleCleaner = DeviceManager.getInstance();
    ProgressDialog progressDialog;
    private TextView progressText;
    private ProgressBar progressBar;
    
	protected void startCleanup() {
		progressDialog = ProgressDialog.show(this.getActivity(), getResources().getString(R.string.Wait),
				getResources().getString(R.string.CleanRules), true);

		progressDialog.setCancelable(false);
		
		new Thread(new ClearRulesRunnable(this)).start();
	}

	protected void updateProgress() {
		int percent = ruleCleaner.getRulesUsedPercent();

		if (progressText != null)
			progressText.setText(percent + "%");

		if (progressBar != null) {
			// The secondary bar runs 5 points ahead of the percentage, so 40 percent shows 45,
			// except at 0, where it stays empty.
			if (percent == 0)
				progressBar.setSecondaryProgress(0);
			else
				progressBar.setSecondaryProgress(percent + 5);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rule_overview,container, false);

		Button clearButton = (Button) rootView.findViewById(R.id.clear_rules_button);

		clearButton.setOnClickListener(new ClearRulesClickListener(this));

		progressText = (TextView) rootView.findViewById(R.id.tv_progress_horizontal);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_horizontal);

		return rootView;
	}

	protected void clearRules() {
		new ClearRuleDialogFragment(this).show(getFragmentManager(), "");
	}



	@Override
	public void onResume() {
		// Refreshes the figures each time the screen comes back to the foreground.
		updateProgress();
		super.onResume();
	}

}

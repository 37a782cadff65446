/*
 * Passes clicks on the clear-rules button to the fragment's clearRules, which shows a
 * ClearRuleDialogFragment.
 */
package home.automation.hue.fragments;

import android.view.View;

class ClearRulesClickListener implements View.OnClickListener {
	final RuleOvierviewFragment fragment;

	ClearRulesClickListener(RuleOvierviewFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.clearRules();
	}

}

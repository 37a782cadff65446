/*
 * Handles the OK button of the clear-rules confirmation dialog. Any click calls startCleanup on
 * the overview fragment the dialog read from its target fragment when it built itself.
 */
package home.automation.hue.fragments;

import android.content.DialogInterface;

class ClearRuleConfirmListener implements DialogInterface.OnClickListener
{
	final ClearRuleDialogFragment dialogFragment;

	ClearRuleConfirmListener(ClearRuleDialogFragment clearRuleDialogFragment)
	{
		dialogFragment = clearRuleDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialogFragment.ruleOverviewFragment.startCleanup();
	}
}

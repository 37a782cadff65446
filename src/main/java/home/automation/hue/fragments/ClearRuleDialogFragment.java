package home.automation.hue.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import home.automation.hue.R;

/**
 * Confirmation dialog shown before the rules are cleared. It keeps the overview fragment, also as
 * its target fragment so that a restored dialog finds it again, and the OK listener starts the
 * cleanup on it.
 */
public class ClearRuleDialogFragment extends DialogFragment
{
	RuleOvierviewFragment ruleOverviewFragment;
	
	public ClearRuleDialogFragment()
	{
	}

	public ClearRuleDialogFragment(RuleOvierviewFragment ruleOverviewFragment)
	{
		this.ruleOverviewFragment = ruleOverviewFragment;
		setTargetFragment(ruleOverviewFragment, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        ruleOverviewFragment = (RuleOvierviewFragment) getTargetFragment();
        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
        
        // Cancel gets a null listener, so it only closes the dialog. Only OK reaches startCleanup.
        builder.setTitle(getResources().getString(R.string.warning)).setMessage(getResources().getString(R.string.clearRuleWarningText))
               .setPositiveButton(getResources().getString(R.string.btn_ok), new ClearRuleConfirmListener(this))
               .setNegativeButton(getResources().getString(R.string.btn_cancel), null);
        // Create the AlertDialog
        return builder.create();
	}
}

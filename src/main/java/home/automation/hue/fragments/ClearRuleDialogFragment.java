package home.automation.hue.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import home.automation.hue.R;

/**
 * Confirmation dialog shown before the rules are cleared. It keeps the overview fragment so that
 * the OK listener can start the cleanup on it.
 */
public class ClearRuleDialogFragment extends DialogFragment
{
	final RuleOvierviewFragment ruleOverviewFragment;
	
	public ClearRuleDialogFragment(RuleOvierviewFragment ruleOverviewFragment)
	{
		this.ruleOverviewFragment = ruleOverviewFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
        
        // Cancel gets a null listener, so it only closes the dialog. Only OK reaches startCleanup.
        builder.setTitle(getResources().getString(R.string.warning)).setMessage(getResources().getString(R.string.clearRuleWarningText))
               .setPositiveButton(getResources().getString(R.string.btn_ok), new ClearRuleConfirmListener(this))
               .setNegativeButton(getResources().getString(R.string.btn_cancel), null);
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        return dialog;
	}
}

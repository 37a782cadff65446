/*
 * Click handler for the OK button of ErrorAlertRunnable's dialog. Any click finishes the pushlink
 * activity that the runnable's listener belongs to.
 */
package home.automation.hue;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener 
{
	final ErrorAlertRunnable runnable;

	DismissAlertListener(ErrorAlertRunnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface alertDialog, int which)
	{
		runnable.listener.activity.finish();
	}
}

/*
 * PushlinkListener builds this once per pushlink screen, guarded by errorShown, and posts it to
 * the UI thread.
 */
package home.automation.hue;

import android.app.AlertDialog;

//Shows the error message; confirming the dialog finishes the activity.
class ErrorAlertRunnable implements Runnable 
{
	final PushlinkListener listener;
	private final String message;

	ErrorAlertRunnable(PushlinkListener listener, String message)
	{
		this.listener=listener;
		this.message = message;
	}

	@Override
	public void run()
	{
		// The dialog is tied to HAPushlinkActivity, which DismissAlertListener later finishes
		// through this runnable.
		AlertDialog.Builder builder = new AlertDialog.Builder(listener.activity);		
		builder.setMessage(message)
		.setNeutralButton(R.string.btn_ok, new DismissAlertListener(this))
		.create();
		builder.show();
	}
}

package home.automation.hue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * Helper class for dialog handling. The class is implemented as singleton.
 * 
 */
public final class DialogHelper {

	/**
	 * Created lazily. getInstance is synchronized, so concurrent first calls share one instance.
	 */
	private static DialogHelper instance;
	/**
	 * Holds only the latest progress dialog, and dismissProgress acts on that one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Returns the single instance of the dialog helper.
	 * 
	 * @return single instance of the dialog helper.
	 */
	public synchronized static DialogHelper getInstance()
	{
		if (instance == null) {
			instance = new DialogHelper();
		}
		return instance;
	}

	private DialogHelper()
	{
	}

	/**
	 * Shows Error dialog
	 * 
	 * @param message
	 *           the string message for the dialog
	 * @param context
	 *           Context to display dialog.
	 */
	public static void showErrorDialog(Context context, String message, int buttonLabel)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder
				.setTitle(R.string.title_error)
				.setMessage(message)
				.setPositiveButton(buttonLabel, null);
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// The cast requires an Activity context. Nothing is shown once that activity is finishing.
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Shows a progress dialog.
	 * 
	 * @param messageId
	 *            message ID from the resources
	 */
	public void showProgress(int messageId, Context context)
	{
		progressDialog = ProgressDialog.show(context,
				null,
				context.getString(messageId),
				true, true);
		// Not cancelable, so only dismissProgress closes it.
		progressDialog.setCancelable(false);
	}

	/**
	 * Dismisses the currently shown progress dialog.
	 */
	public void dismissProgress()
	{
		// Safe to call repeatedly, because the reference is cleared after dismissing.
		if (this.progressDialog != null)
		{
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}
	
}

/*
 * BridgeSearchListener posts this to the UI thread for error code 46. It shows the SDK's message
 * with an OK button on the search activity.
 */
package home.automation.hue;

//Bridge not responding, show alert dialog
class BridgeNotRespondingRunnable implements Runnable 
{
	private final String message;
	final BridgeSearchListener listener;

	BridgeNotRespondingRunnable(BridgeSearchListener listener, String message)
	{
		this.listener=listener;
		this.message = message;
	}

	@Override
	public void run()
	{
		DialogHelper.showErrorDialog(listener.activity, message, R.string.btn_ok);	
	}
}

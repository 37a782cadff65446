package home.automation.hue;

//Bridge not responding, show alert dialog
class BridgeNotRespondingRunnable implements Runnable 
{
	private final String message;
	final BridgeSearchListener l;

	BridgeNotRespondingRunnable(BridgeSearchListener l, String message)
	{
		this.l=l;
		this.message = message;
	}

	@Override
	public void run()
	{
		// showErrorDialog skips showing the dialog once the activity is finishing.
		DialogHelper.showErrorDialog(l.activity, message, R.string.btn_ok);	
	}
}

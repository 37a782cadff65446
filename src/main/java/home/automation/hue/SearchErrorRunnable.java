package home.automation.hue;

//show a alert dialog with the given error message
class SearchErrorRunnable implements Runnable 
{
	final BridgeSearchListener listener;
	private final String message;

	SearchErrorRunnable(BridgeSearchListener listener, String message)
	{
		this.listener=listener;
		this.message = message;
	}

	@Override
	public void run()
	{
		// showErrorDialog skips showing the dialog once the activity is finishing.
		DialogHelper.showErrorDialog(listener.activity, message, R.string.btn_ok);		
	}
}

package home.automation.hue;

//show a alert dialog with the given error message
class SearchErrorRunnable implements Runnable 
{
	final BridgeSearchListener l;
	private final String message;

	SearchErrorRunnable(BridgeSearchListener l, String message)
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

package home.automation.hue;

//Access Points found in bridge search, update ui.
class AccessPointsUpdater implements Runnable 
{
	final BridgeSearchListener listener;

	AccessPointsUpdater(BridgeSearchListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		// Runs on the UI thread, giving the adapter the SDK's current access point list.
		listener.activity.searchAdapter.updateAccessPoints(listener.activity.hueSdk.getAccessPointsFound());	
	}
}

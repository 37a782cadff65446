package home.automation.hue;

//Access Points found in bridge search, update ui.
class AccessPointsUpdater implements Runnable 
{
	final BridgeSearchListener l;

	AccessPointsUpdater(BridgeSearchListener l)
	{
		this.l = l;
	}
	
	@Override
	public void run()
	{
		// Runs on the UI thread, giving the adapter the SDK's current access point list.
		l.activity.searchAdapter.updateAccessPoints(l.activity.hueSdk.getAccessPointsFound());	
	}
}

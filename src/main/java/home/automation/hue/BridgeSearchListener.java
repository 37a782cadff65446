/*
 * Receives every SDK callback for the bridge search screen and turns each one into a change on
 * HABridgeSearchActivity. Found access points replace the SDK's list and the adapter is refreshed
 * on the UI thread. When authentication is required, the pushlink screen opens. A connected bridge
 * is selected, its heartbeat starts, its address is saved and the main screen opens. Lost and
 * resumed connections update the SDK's list of disconnected access points and its last-heartbeat
 * times, keyed by IP address. Errors are handled by code: some close the progress dialog, some
 * show a dialog, and one retries the search.
 */
package home.automation.hue;

import android.content.Intent;
import android.util.Log;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

class BridgeSearchListener implements PHSDKListener
{
    final HABridgeSearchActivity activity;

    BridgeSearchListener(final HABridgeSearchActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public void onAccessPointsFound(List accessPointsFound)
	{
		Log.w("QuickStart", "Access Points Found. " + accessPointsFound.size());
		DialogHelper.getInstance().dismissProgress();

		// A null or empty result leaves the earlier list as it was, but the progress dialog is
		// already closed.
		if (accessPointsFound != null && accessPointsFound.size() > 0)
		{
			// Clearing and refilling the same list object matters because searchAdapter was built
			// on that list in the activity's onCreate.
			activity.hueSdk.getAccessPointsFound().clear();
			activity.hueSdk.getAccessPointsFound().addAll(accessPointsFound);
			
			activity.runOnUiThread(new AccessPointsUpdater(this));
		}
	}


	@Override
	public void onAuthenticationRequired(PHAccessPoint accessPoint)
	{
		Log.w("QuickStart", "Authentication Required.");
		// Pushlink authentication starts before HAPushlinkActivity opens, so that screen's
		// listener receives the progress errors that follow.
		activity.hueSdk.startPushlinkAuthentication(accessPoint);
		activity.startActivity(new Intent(activity, HAPushlinkActivity.class));
	}

	@Override
	public void onConnectionResumed(PHBridge bridge) {
		// Nothing is recorded once the search screen is finishing.
		if (!activity.isFinishing())
		{
			Log.v("QuickStart", "onConnectionResumed" + bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
			activity.hueSdk.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(),
					System.currentTimeMillis());
			//Forget the access point of the resumed bridge as disconnected.
			for (int i = 0; i < activity.hueSdk.getDisconnectedAccessPoint().size(); i++)
			{
				if (activity.hueSdk.getDisconnectedAccessPoint().get(i).getIpAddress()
						.equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress()))
				{
					activity.hueSdk.getDisconnectedAccessPoint().remove(i);
				}
			}
		}
	}

	@Override
	public void onConnectionLost(PHAccessPoint accessPoint)
	{
		Log.v("QuickStart", "onConnectionLost : " + accessPoint.getIpAddress());
		// Each access point is added once; duplicates are found with PHAccessPoint.equals.
		if (!activity.hueSdk.getDisconnectedAccessPoint().contains(accessPoint))
		{
			activity.hueSdk.getDisconnectedAccessPoint().add(accessPoint);
			
		}
	}

	@Override
	public void onError(int code, final String message)
	{
		Log.e("QuickStart", "on Error Called : " + code + ":" + message);

		// Codes not matched below are only logged by the line above.
		if (code == 22)
		{
			Log.w("QuickStart", "On No Connection");
			
		}
		else if (code == 1 || code == 1158)
		{
			DialogHelper.getInstance().dismissProgress();
		}
		else if (code == 46)
		{
			Log.w("QuickStart", "Bridge Not Responding . . . ");
			DialogHelper.getInstance().dismissProgress();
			activity.runOnUiThread(new BridgeNotRespondingRunnable(this, message));
		}
		else if (code == 1157)
		{

			//Retry the search once before reporting the error.
			if (!activity.searching)
			{
				activity.hueSdk = PHHueSDK.getInstance();
				PHBridgeSearchManager sm = (PHBridgeSearchManager) activity.hueSdk.getSDKService(PHHueSDK.SEARCH_BRIDGE);
				sm.search(false, false, true);
				activity.searching=true;
				
			}
			else
			{
				DialogHelper.getInstance().dismissProgress();
				activity.runOnUiThread(new SearchErrorRunnable(this, message));
			}

		}

	}

	@Override
	public void onParsingErrors(List parsingErrorsList)
	{
		// The raw list from the SDK interface is cast so that each entry can be read as a
		// PHHueParsingError.
		for (PHHueParsingError parsingError: (List<PHHueParsingError>) parsingErrorsList)
		{
			Log.e("QuickStart", "ParsingError : " + parsingError.getMessage());
		}
	}

	@Override
	public void onCacheUpdated(List list, PHBridge bridge)
	{
		Log.w("QuickStart", "On CacheUpdated");
	}

	@Override
	public void onBridgeConnected(PHBridge bridge)
	{
		// The bridge becomes the selected one and gets a heartbeat, so later screens and
		// onConnectionResumed can see it.
		activity.hueSdk.setSelectedBridge(bridge);
		activity.hueSdk.enableHeartbeat(bridge, PHHueSDK.HB_INTERVAL);
		activity.hueSdk.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(),
				System.currentTimeMillis());
		// The address is saved before openMainActivity, because MainActivity reads it in onCreate
		// to reconnect.
		activity.bridgeSettings.setIpAddress(bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
		activity.bridgeSettings.setUsername(activity.bridgeSettings.getUsername());
		DialogHelper.getInstance().dismissProgress();
		activity.openMainActivity();
	}


}

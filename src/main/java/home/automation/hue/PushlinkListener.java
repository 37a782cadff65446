/*
 * SDK listener for the pushlink screen in which only onError does anything. Code 101 advances the
 * progress bar one step. Code 1158 advances it too and, the first time only, posts an
 * ErrorAlertRunnable whose OK button finishes the screen. The errorShown flag lives on the
 * activity, so repeated 1158 errors on the same screen show one alert.
 */
package home.automation.hue;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;

import java.util.List;

class PushlinkListener implements PHSDKListener
{
	final HAPushlinkActivity activity;

	PushlinkListener(final HAPushlinkActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onAccessPointsFound(final List accessPointsFound)
	{
		//Nothing to do here
	}

	@Override
	public void onAuthenticationRequired(final PHAccessPoint accessPoint)
	{
		//Nothing to do here
	}

	@Override
	public void onConnectionLost(final PHAccessPoint accessPoint)
	{		
	}

	@Override
	public void onConnectionResumed(final PHBridge bridge)
	{		
	}

	@Override
	public void onError(final int code, final String message)
	{
		if (code == 101)
		{
			activity.advanceProgress();
		}
		else if (code == 1158)
		{
			activity.advanceProgress();
			
			if (!activity.errorShown) 
			{
				// The flag is set before posting so that a later 1158, arriving before the alert
				// runs, does not queue a second alert.
				activity.errorShown = true;
				activity.runOnUiThread(new ErrorAlertRunnable(this, message));
			}
		}

	}

	@Override
	public void onParsingErrors(final List parsingErrorsList)
	{		
	}

	@Override
	public void onBridgeConnected(final PHBridge bridge)
	{
	}

	@Override
	public void onCacheUpdated(final List list, final PHBridge bridge)
	{
	}
}

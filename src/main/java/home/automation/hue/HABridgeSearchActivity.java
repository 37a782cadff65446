/*
 * Entry screen that puts the app on a bridge. onCreate either connects straight to the stored
 * bridge address or starts a search whose results are listed through searchAdapter.
 * BridgeSearchListener receives the SDK callbacks and works directly on the package-private fields
 * hueSdk, searchAdapter, bridgeSettings and searching, so these fields are state the two classes
 * share. Tapping an entry in the list connects to that access point. When a connection succeeds,
 * the listener saves the address and calls openMainActivity. The listener is registered in
 * onCreate and unregistered in onDestroy.
 */
package home.automation.hue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;

import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.utils.AccessPointAdapter;
import home.automation.hue.utils.BridgeSettings;

public class HABridgeSearchActivity extends Activity implements AdapterView.OnItemClickListener
{
	
	BridgeSettings bridgeSettings;
	PHHueSDK hueSdk;
	AccessPointAdapter searchAdapter;
	/**
	 * Only BridgeSearchListener sets this, when it retries after error 1157. While it is false,
	 * that error starts a new search instead of showing a dialog.
	 */
	boolean searching = false;


	/**
	 * This same instance must be passed to unregisterSDKListener in onDestroy.
	 */
	private PHSDKListener listener = new BridgeSearchListener(this);

	/**
	 * The model name alone is used when it already starts with the manufacturer. For example,
	 * manufacturer "Maker" with model "Maker One" gives "Maker One", and with model "One" it also
	 * gives "Maker One".
	 */
	private String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer))
		{
			return model;
		}
		else
		{
			return manufacturer + " " + model;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK only works together with NEW_TASK. On API 11 and later it empties
	 * the task, so Back from the main screen does not return here.
	 */
	public void openMainActivity()
	{
		Intent bridgeSelectionIntent = new Intent(getApplicationContext(), MainActivity.class);
		bridgeSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		bridgeSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			bridgeSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(bridgeSelectionIntent);
	}
	
	public void startSearch()
	{
		// The progress dialog shows before the search starts. BridgeSearchListener closes it when
		// results arrive, when a connection is made or when certain errors occur.
		DialogHelper.getInstance().showProgress(R.string.search_progress,this);

		PHBridgeSearchManager sm = (PHBridgeSearchManager) hueSdk.getSDKService(PHHueSDK.SEARCH_BRIDGE);
		sm.search(true, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bridgelistlinear);

		hueSdk = PHHueSDK.create();
		hueSdk.setDeviceName(getDeviceName());
		hueSdk.setAppName("TapApp");

		hueSdk.getNotificationManager().registerSDKListener(listener);

		// The adapter holds the SDK's own list of found access points, which BridgeSearchListener
		// refills in place.
		searchAdapter = new AccessPointAdapter(getApplicationContext(), hueSdk.getAccessPointsFound());
		ListView accessPointList = (ListView) findViewById(R.id.bridge_list);
		accessPointList.setOnItemClickListener(this);
		accessPointList.setAdapter(searchAdapter);

		bridgeSettings = BridgeSettings.getInstance(getApplicationContext());

		String oldIp = bridgeSettings.getIpAddress();
		String oldUsername = bridgeSettings.getUsername();

		// A null or empty stored address means there is no bridge to return to, so a search runs.
		// Otherwise the app connects directly with the stored username.
		if (oldIp == null || oldIp.equals(""))
		{
			startSearch();
		}
		else
		{
			//Connect Directly.
			PHAccessPoint ap = new PHAccessPoint();
			ap.setIpAddress(oldIp);
			ap.setUsername(oldUsername);
			// If that access point is already connected, onCreate shows no progress dialog and
			// makes no connect call.
			if (!hueSdk.isAccessPointConnected(ap))
			{
				DialogHelper.getInstance().showProgress(R.string.connecting,this);
				hueSdk.connect(ap);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.w("QuickStart", "Inflating home menu");
		getMenuInflater().inflate(R.menu.home, menu);

		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		//Remove any listeners
		if (listener != null)
		{
			hueSdk.getNotificationManager().unregisterSDKListener(listener);
		}
		
		// Stops heartbeats for every bridge, not only the selected one, unless the main screen's
		// connection keeps them.
		if (!ConnectionManager.getInstance().isConnected())
		{
			hueSdk.disableAllHeartbeat();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id)
	{
		BridgeSettings settings = BridgeSettings.getInstance(getApplicationContext());
		PHAccessPoint ap = searchAdapter.getItem(index);
		// The stored username goes onto the access point before connecting. If the bridge still
		// asks for pairing, BridgeSearchListener.onAuthenticationRequired opens the pushlink
		// screen.
		ap.setUsername(settings.getUsername());

		//Disable heartbeat for current bridge before connecting to a new bridge.
		PHBridge bridge = hueSdk.getSelectedBridge();
		// The current bridge is disconnected only when its cached configuration has an IP address.
		// With no selected bridge, the app goes straight to connecting.
		if (bridge != null)
		{
			if (bridge.getResourceCache().getBridgeConfiguration().getIpAddress() != null)
			{
				hueSdk.disableHeartbeat(bridge);
				hueSdk.disconnect(bridge);
			}
		}

		DialogHelper.getInstance().showProgress(R.string.connecting,this);
		hueSdk.connect(ap);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.find_new_bridge:
			{
				startSearch();
				break;
			}
		
		}
		// Every item is reported as handled, though only find_new_bridge does anything.
		return true;
	}
	
}

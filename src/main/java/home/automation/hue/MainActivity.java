/*
 * Main screen with two pagers: a tap pager listing devices and an action pager showing behaviour
 * pages for the selected device. The DeviceCache singleton, tapStore, holds the device list and
 * the selection. It calls onDataChanged, which rebuilds both pagers on the UI thread through
 * RedrawRunnable. TapPageChangeListener writes the selection into tapStore and rebuilds the action
 * pager. onCreate connects through ConnectionManager to the stored bridge, or opens bridge search
 * when no address is stored. The data listener is added in onCreate and removed in onDestroy.
 */
package home.automation.hue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.callback.BridgeConnection;
import home.automation.hue.callback.DataChangeListener;
import home.automation.hue.devices.ConnectionManager;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.devices.DeviceManager;
import home.automation.hue.fragments.AboutFragment;
import home.automation.hue.fragments.BehaviourPagerAdapter;
import home.automation.hue.utils.BridgeSettings;
import home.automation.hue.utils.CustomViewPager;

public class MainActivity extends FragmentActivity implements DataChangeListener
{
	private CustomViewPager actionPager;
	private BridgeSettings bridgeSettings;
	/**
	 * Package-private so ActionPageChangeListener can look up page fragments. setupActionPager
	 * replaces it on each rebuild.
	 */
	BehaviourPagerAdapter actionPagerAdapter;
	private PagerAdapter tapPagerAdapter;
	private ViewPager tapPager;
	private BridgeConnection bridgeConnector;
	/**
	 * Package-private so TapPageChangeListener can change the selected device.
	 */
	DeviceCache tapStore;

	/**
	 * The singletons are fetched in the constructor, so they exist before onCreate registers this
	 * activity as a listener.
	 */
	public MainActivity()
	{
		bridgeConnector = ConnectionManager.getInstance();
		tapStore = DeviceCache.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bridgeSettings = BridgeSettings.getInstance(getApplicationContext());
		String oldIp = bridgeSettings.getIpAddress();
		String oldUsername = bridgeSettings.getUsername();
		tapStore.addListener(this);
		// An empty address opens bridge search on top, but the layout setup below still runs, so
		// this screen is built underneath.
		if (oldIp.length() <= 0)
			startActivity(new Intent(this, HABridgeSearchActivity.class));
		else
			bridgeConnector.connect(oldIp, oldUsername);
		setContentView(R.layout.main);
		setupTapPager();
		setupActionPager();
	}

	/**
	 * Builds a new adapter on every call and restores the page of tapStore's selected index. If
	 * that index is in range, it pushes the device's stored code again through updateCodeAndNotify
	 * with false.
	 */
	final void setupTapPager() {
		Log.d("MainActivity", "Redrawing tap selection list");
		if (tapPager != null) {
			tapPager.destroyDrawingCache();
		}
		tapPager = (ViewPager) findViewById(R.id.tap_pager);
		tapPager.setPageMargin(5);
		tapPager.setPageMarginDrawable(android.R.color.darker_gray);
		final DevicePagerAdapter adapter = new DevicePagerAdapter(this, getSupportFragmentManager());
		tapPagerAdapter = adapter;
		tapPager.setAdapter(adapter);
		tapPager.setCurrentItem(tapStore.getSelectedIndex());
		// This checks the index is in range. For example, with 3 devices index 2 is updated and
		// index 3 is skipped.
		if (tapStore.getDevices().size() > tapStore.getSelectedIndex()) {
			ButtonConfig tap = tapStore.getDevices().get(tapStore.getSelectedIndex());
			tapStore.updateCodeAndNotify(tap.getTapId(), tapStore.getDeviceCode(tap.getTapId()), false);
		}

		tapPager.setOnPageChangeListener(new TapPageChangeListener(this));
	}

	/**
	 * Releases the previous adapter before replacing it. The new adapter is built from the
	 * selected device and the two rule checks in DeviceManager.
	 */
	final void setupActionPager() {
		Log.d("MainActivity", "Redrawing tap selection list");
		if (actionPagerAdapter != null) {
			actionPagerAdapter.release();
		}
		actionPager = (CustomViewPager) findViewById(R.id.action_pager);
		actionPagerAdapter = new BehaviourPagerAdapter(getSupportFragmentManager(),
                "01018228",
				DeviceCache.getInstance().getSelectedDevice(),
				DeviceManager.getInstance().hasHallo001Rule(),
				DeviceManager.getInstance().hasXms1Rule());
		actionPager.setAdapter(actionPagerAdapter);
		// With the offscreen limit equal to the page count, every behaviour page stays alive while
		// the user swipes.
		actionPager.setOffscreenPageLimit(actionPagerAdapter.getPageCount());

		actionPager.setOnPageChangeListener(new ActionPageChangeListener(this));
		// Restores the page of the selected effect.
		actionPager.setCurrentItem(actionPagerAdapter.positionOf(tapStore.getSelectedEffect()));
	}

	@Override
	public void onDataChanged()
	{
		// The change may be reported on any thread. Rebuilding the pagers touches views, so it is
		// posted to the UI thread.
		runOnUiThread(new RedrawRunnable(this));
	}

	@Override
	public void onBackPressed()
	{
		// Back first moves the tap pager one page left, for example from 2 to 1. Only at page 0
		// does it leave the screen.
		if (tapPager.getCurrentItem() == 0)
		{
			super.onBackPressed();
		}
		else
		{
			tapPager.setCurrentItem(tapPager.getCurrentItem() - 1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// The find-bridge and settings items carry their own intents, which onOptionsItemSelected
		// starts.
		menu.findItem(R.id.findbridge).setIntent(new Intent(this, HABridgeSearchActivity.class));
		menu.findItem(R.id.settings).setIntent(new Intent(this, HASettingsActivity.class));
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		tapStore.removeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		closeOptionsMenu();
		// Any item without an intent opens the About dialog instead.
		if (item.getIntent() != null)
		{
			startActivity(item.getIntent());
		}
		else
		{
			AboutFragment.create().show(getFragmentManager(), "dialog");
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The cache reloads each time the screen comes to the front. Changes it reports reach
		// onDataChanged.
		tapStore.refresh();
	}
}

/*
 * Page listener for MainActivity's tap pager. Selecting a page stores it as the selected device,
 * pushes that device's code through tapStore and rebuilds the action pager for the new device.
 */
package home.automation.hue;

import android.support.v4.view.ViewPager;

import home.automation.hue.behaviour.ButtonConfig;

class TapPageChangeListener implements ViewPager.OnPageChangeListener
{
	final MainActivity activity;

	TapPageChangeListener(final MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(final int state)
	{
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(final int toPosition)
	{
		//Cache selected item.
		activity.tapStore.setSelectedIndex(toPosition);
		// The index is stored even when it is out of range. For example, with 2 devices, selecting
		// page 1 refreshes device 1, while page 2 is stored without any refresh.
		if (activity.tapStore.getDevices().size() > toPosition)
		{
			activity.tapStore.setSelectedIndex(toPosition);
			final ButtonConfig device = activity.tapStore.getDevices().get(activity.tapStore.getSelectedIndex());
			activity.tapStore.updateCodeAndNotify(device.getTapId(), activity.tapStore.getDeviceCode(device.getTapId()), false);
			// The action pager is rebuilt on the UI thread, so its adapter picks up the newly
			// selected device.
			activity.runOnUiThread(new RefreshActionsRunnable(this));
		}
	}
}

/*
 * Listens to page changes on MainActivity's action pager. setupActionPager attaches a new instance
 * each time it rebuilds the pager, and only onPageSelected has a body.
 */
package home.automation.hue;

import android.support.v4.view.ViewPager;

import home.automation.hue.fragments.action.ActionBaseFragment;

class ActionPageChangeListener implements ViewPager.OnPageChangeListener
{
	final MainActivity activity;

	ActionPageChangeListener(final MainActivity activity)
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
	public void onPageSelected(final int position)
	{
		// This reads activity.actionPagerAdapter at call time, so after a rebuild it asks the
		// adapter that is current then.
		final boolean isActionFragment = activity.actionPagerAdapter.getFragment(position) instanceof ActionBaseFragment;
		
	}
}

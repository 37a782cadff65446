/*
 * Rebuilds only MainActivity's action pager after the selected device changes.
 */
package home.automation.hue;

class RefreshActionsRunnable implements Runnable 
{
	final TapPageChangeListener listener;

	RefreshActionsRunnable(TapPageChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		//rebuild the action pager.
		listener.activity.setupActionPager();
	}
}

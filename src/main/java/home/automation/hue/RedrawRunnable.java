/*
 * Rebuilds both of MainActivity's pagers and runs on the UI thread.
 */
package home.automation.hue;

class RedrawRunnable implements Runnable {
	final MainActivity activity;

	RedrawRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.setupTapPager();
		activity.setupActionPager();
	}
}

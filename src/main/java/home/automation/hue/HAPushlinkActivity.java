/*
 * Pushlink screen that shows pairing progress as a bar of 30 steps. PushlinkListener advances the
 * bar and reads and writes errorShown, so at most one error alert appears per screen instance. The
 * listener is registered in onCreate and onRestart and unregistered in onStop and onDestroy, so it
 * only receives events while the screen is visible.
 */
package home.automation.hue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;

public class HAPushlinkActivity extends Activity
{

	/**
	 * Reset in onCreate and set by PushlinkListener before it posts the alert.
	 */
	boolean errorShown;
	private ProgressBar progressBar;
	private PHHueSDK hueSdk;

	private PHSDKListener listener = new PushlinkListener(this);

	/**
	 * Each call fills one of the 30 steps set in onCreate. The bar stops at its maximum.
	 */
	public void advanceProgress()
	{
		progressBar.incrementProgressBy(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushlink);
		this.setTitle(R.string.txt_pushlink);
		errorShown = false;

		hueSdk = PHHueSDK.getInstance();

		progressBar = (ProgressBar) findViewById(R.id.countdownProgressBar);
		progressBar.setMax(30);
		hueSdk.getNotificationManager().registerSDKListener(listener);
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

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Unregistering at onStop means a hidden screen gets no further progress until onRestart
		// registers it again. onDestroy unregisters again.
		hueSdk.getNotificationManager().unregisterSDKListener(listener);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		hueSdk.getNotificationManager().registerSDKListener(listener);
	}


}

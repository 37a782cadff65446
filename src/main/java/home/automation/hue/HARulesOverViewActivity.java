/*
 * Shows the manage_rules layout. selectFrag is a public handler that takes a View and has an empty
 * body.
 */
package home.automation.hue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class HARulesOverViewActivity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_rules);

	}
	
	public void selectFrag(View v)
	{
		
	}
}

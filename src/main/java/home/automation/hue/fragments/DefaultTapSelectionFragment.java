/*
 * Tap selection screen for the default button layout. It maps each hot-spot colour to a button
 * code and each code to the drawable that highlights that button, while the base class handles the
 * label, the touches and the cache updates.
 */
package home.automation.hue.fragments;

import android.graphics.Color;
import android.os.Bundle;

import home.automation.hue.R;
import home.automation.hue.behaviour.ButtonSwitchBehaviour;

public class DefaultTapSelectionFragment extends TapSelectionBaseFragment
{
	public static DefaultTapSelectionFragment newInstance(ButtonSwitchBehaviour tap)
	{
		DefaultTapSelectionFragment fragment = new DefaultTapSelectionFragment();
		Bundle args = new Bundle();
		if (tap != null)
			args.putString("tapID", tap.getTapId());
		else
			args.putString("tapID", "");
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected final String getDefaultCode() {
		// The base class treats this code as already shown by the layout's own image, so
		// onCreateView sets no drawable for it.
		return "16";
	}

	/**
	 * Returns -1 for null or unknown codes. Callers treat -1 as "leave the image unchanged".
	 */
	@Override
	protected int getTapDrawable(String code)
	{
		int imageResourceId = -1;
		if (code != null)
		{

			if (code.equals("17"))
			{
				imageResourceId = R.drawable.tap_selection_b3;
			}
			else if (code.equals("16"))
			{
				imageResourceId = R.drawable.tap_selection_b2;
			}
			else if (code.equals("18"))
			{
				imageResourceId = R.drawable.tap_selection_b4;
			}
			else if (code.equals("34"))
			{
				imageResourceId = R.drawable.tap_selection_b1;
			}
		}
		return imageResourceId;
	}

	@Override
	protected final String getCodeForColor(int color)
	{
		// Red, blue, yellow and white give 17, 16, 18 and 34, and getTapDrawable maps each of
		// these to a drawable. Any other colour gives null, which onTouch ignores without touching
		// the cache.
		return color == Color.RED ? "17" : color == Color.BLUE ? "16" : color == Color.YELLOW ? "18" : color == Color.WHITE ? "34" : null;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_tap_selection;
	}



}

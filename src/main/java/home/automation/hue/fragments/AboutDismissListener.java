/*
 * Click handler that dismisses the dialog of the AboutFragment it was built with.
 */
package home.automation.hue.fragments;

import android.view.View;

class AboutDismissListener implements View.OnClickListener {
	final AboutFragment fragment;

	AboutDismissListener(AboutFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getDialog().dismiss();
	}
}

/*
 * Each click switches the tap's cached code between the one-button code "33" and the two-button
 * code "16"; any code other than "33", "17" included, switches to "33". The button then shows the
 * mode the next click would switch to.
 */
package home.automation.hue.fragments;

import android.view.View;
import android.widget.ImageButton;

import home.automation.hue.R;

class DualSwitchClickListener implements View.OnClickListener {
	final DualSwitchFragment dualFragment;

	DualSwitchClickListener(DualSwitchFragment fragment) {
		this.dualFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (dualFragment.deviceCache.getDeviceCode(dualFragment.tapId).equals("33")) {
			((ImageButton) v).setImageResource(R.drawable.switchlg_onebtn_selected);
			dualFragment.deviceCache.updateCode(dualFragment.tapId, "16");

		}
		else {
			((ImageButton) v).setImageResource(R.drawable.switchlg_twobtn_selected_btn1);
			dualFragment.deviceCache.updateCode(dualFragment.tapId, "33");
		}
	}
}

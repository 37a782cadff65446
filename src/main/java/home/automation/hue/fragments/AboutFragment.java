/*
 * Shows the About screen as a dialog. The view is inflated from its layout, the dialog gets its
 * title and a window alpha of 0.92, and the OK button gets an AboutDismissListener that closes the
 * dialog.
 */
package home.automation.hue.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import home.automation.hue.R;

public class AboutFragment extends DialogFragment {

	public static AboutFragment create(){
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container,false);
		this.getDialog().setTitle("About");
		this.getDialog().getWindow().getAttributes().alpha = 0.92f;
		
		Button ok = (Button)rootView.findViewById(R.id.about_ok);
		
		ok.setOnClickListener(new AboutDismissListener(this));
		
		return rootView;
	}
	

}

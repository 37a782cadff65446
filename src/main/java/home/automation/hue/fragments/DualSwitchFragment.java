/*
 * Tap-selection screen for a dual switch that works either as one button, code "33", or as two
 * buttons, codes "16" and "17". The base fragment supplies the layout, tapId and deviceCache. This
 * class adds a small image button that switches between the two modes through
 * DualSwitchClickListener, and it maps the chosen colour to a button code.
 */
package home.automation.hue.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import home.automation.hue.R;
import home.automation.hue.behaviour.DefaultButtonConfig;

public class DualSwitchFragment extends TapSelectionBaseFragment {
    public DualSwitchFragment() {

    }

    /**
     * A null config stores an empty tap id instead of leaving the argument out.
     */
    public static DualSwitchFragment newInstance(DefaultButtonConfig buttonConfig) {
        DualSwitchFragment fragment = new DualSwitchFragment();
        Bundle args = new Bundle();

        if (buttonConfig != null)
            args.putString("tapID", buttonConfig.getTapId());
        else
            args.putString("tapID", "");

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dual_control_switch_selection;
    }

    @Override
    protected final String getDefaultCode() {
        return "16";
    }

    @Override
    protected int getTapDrawable(String code) {
        // Returns -1 for any code other than "16", "17" or "33".
        return code.equals("16") ? R.drawable.switchlg_twobtn_selected_btn1
                : code.equals("17") ? R.drawable.switchlg_twobtn_selected_btn2
                : code.equals("33") ? R.drawable.switchlg_onebtn_selected
                : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The layout may lack the small button, and then no mode toggle is offered. Its image
        // shows the mode a click switches to: the two-button picture while the code is "33", the
        // one-button picture otherwise.
        ImageButton tapSmall = (ImageButton) rootView.findViewById(R.id.tap_image_small);

        if (tapSmall != null) {
            if (deviceCache.getDeviceCode(tapId).equals("33")) {
                tapSmall.setImageResource(R.drawable.switchlg_twobtn_selected_btn1);
            }
            else {
                tapSmall.setImageResource(R.drawable.switchlg_onebtn_selected);
            }

            tapSmall.setOnClickListener(new DualSwitchClickListener(this));
        }

        return rootView;
    }

    /**
     * One-button mode ignores the colour and always gives "33". Otherwise red gives "16", blue
     * gives "17" and any other colour falls back to "16", so in two-button mode blue yields "17".
     */
    @Override
    protected final String getCodeForColor(int color) {
        String ret;

        if (deviceCache.getDeviceCode(tapId).equals("33"))
            ret = "33";
        else if(color == Color.RED)
            ret = "16";
        else if(color == Color.BLUE)
            ret = "17";
        else // Something went wrong..
            ret = "16";

        return ret;
    }
}

/*
 * Fallback action screen that only inflates a fixed layout, with no listeners, buttons or save
 * path.
 */
package home.automation.hue.fragments.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import home.automation.hue.R;

public class UnknownActionFragment extends ActionBaseFragment {

    public static UnknownActionFragment newInstance() {
        return new UnknownActionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_unknown_action,
                container, false);
    }
}

/*
 * Screen with a try button and a login-save button for the selected device. It registers with the
 * shared cache for data changes and posts each change to the UI thread. The save click is guarded
 * by the selected index being inside the device list. It only logs and opens an AuthDialog;
 * settingsStore is not called here.
 */
package home.automation.hue.fragments.action;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import home.automation.hue.R;
import home.automation.hue.auth.AuthDialog;
import home.automation.hue.callback.DataChangeListener;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.devices.DeviceManager;

public class SceneSelectionActionFragment extends ActionBaseFragment implements View.OnClickListener, DataChangeListener {
    protected final String logTag = getClass().getSimpleName();
    protected DeviceCache manager = DeviceCache.getInstance();
    protected DeviceManager settingsStore = DeviceManager.getInstance();
    private ProgressDialog progressDialog;

    private void setupViews(View view) {
    }

    public void onTryIt() {
        Log.d(logTag, "#### button try it");
    }

    /**
     * Reached from onClick only when the selected index is inside the device list.
     */
    public void onSaveSettings() {
        Log.d(logTag, "#### save setting");

        AuthDialog authDialog = new AuthDialog(getActivity(), "YOUR_CLIENT_ID",
        "YOUR_BASE64_CLIENT_CREDENTIALS".replace('c', 'X'), 280, 420);
        authDialog.show();
    }

    public static SceneSelectionActionFragment newInstance() {
        return new SceneSelectionActionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.hue_scene_selection_action,
                container, false);

        // Paired with removeListener in onDestroy(), so notifications stop reaching this fragment
        // after that call.
        manager.addListener(this);

        setupViews(views);

        TextView tryButton = (TextView) views.findViewById(R.id.txtview_tryit);
        tryButton.setOnClickListener(this);

        // This screen's save button is txtview_save_setting_login, not the txtview_savesetting id
        // used by the other screens, and onClick must test this same id.
        TextView saveButton = (TextView) views.findViewById(R.id.txtview_save_setting_login);
        saveButton.setOnClickListener(this);

        return views;
    }

    @Override
    public void onDataChanged() {
        // Listener callbacks may arrive off the UI thread, so the refresh is posted to it. Nothing
        // happens while getActivity() returns null.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new SceneSelectionUiTask(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.removeListener(this);
    }

    @Override
    public void onClick(View v) {

        if ((v != null) && (v.getId() == R.id.txtview_tryit)) {
            onTryIt();
        }

        if ((v != null) && (v.getId() == R.id.txtview_save_setting_login) && (manager.getDevices().size() > manager.getSelectedIndex())) {
            onSaveSettings();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}

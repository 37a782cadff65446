/*
 * Scene screen: a pager shows one page for each scene in the shared cache, and saving binds the
 * active scene ids to the selected button. onSaveScene reads the selected device's tap id and
 * code. saveScene then shows a progress dialog the user cannot cancel and runs SaveSceneTask on a
 * new thread, which writes through settingsStore, notifies listeners and closes the dialog. The
 * fragment registers with the cache in onCreateView and unregisters in onDestroy.
 */
package home.automation.hue.fragments.action;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import home.automation.hue.R;
import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.callback.DataChangeListener;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.devices.DeviceManager;

/**
 * Scene action screen with a pager of scenes. Saving binds the active scene ids to the selected
 * button as one scene effect.
 */
public class SceneActionFragment extends ActionBaseFragment implements View.OnClickListener, DataChangeListener {
    protected final String logTag = getClass().getSimpleName();
    /**
     * ScenePagerAdapter and SaveSceneTask read the cache through this field.
     */
    protected DeviceCache manager = DeviceCache.getInstance();
    protected DeviceManager settingsStore = DeviceManager.getInstance();
    private ViewPager pager;
    private android.support.v4.app.FragmentStatePagerAdapter pagerAdapter;
    /**
     * Package-visible so SaveSceneTask can close the dialog from its thread. onPause also closes
     * it and clears the field.
     */
    ProgressDialog progressDialog ;
    public static SceneActionFragment newInstance() {
        return new SceneActionFragment();
    }

    /**
     * ScenePagerAdapter uses this for page titles. It replaces each "HIDDEN " with the replacement
     * prefix, then cuts at the first "on ", which can also match the end of a word. "Relax on x"
     * gives "Relax " with the trailing space kept, and "Moon on x" gives "Mo". A name with no "on
     * " comes back with only the replacement applied. oldName must not be null.
     */
    static String sanitizeSceneName(String oldName) {
        String tmpName = oldName.replace("HIDDEN ", "Hue default ");
        int i = tmpName.indexOf("on ");
        if (tmpName != null && i >= 0) {
            return tmpName.substring(0, i);
        } else {
            return tmpName;
        }
    }

    private void setupPager(View view) {
        pager = (ViewPager) view.findViewById(R.id.lamp_pager);
        if (pager != null) {
            pager.setPageMargin(0);
            pager.setPageMarginDrawable(android.R.color.darker_gray);
            pagerAdapter = new ScenePagerAdapter(this, getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
        } else {
            Log.d(logTag, "#### mLampPager == null");
        }
    }

    public void onTryIt() {
        Log.d(logTag, "#### button try it");
    }


    public void onSaveScene() {
        // With no active scenes there is nothing to bind, so only a toast is shown.
        if (manager.getActiveSceneIds().size() != 0) {
            ButtonConfig scenarioBinding = manager.getDevices().get(manager.getSelectedIndex());
            String buttonId = scenarioBinding.getTapId();
            String buttonCode = manager.getDeviceCode(buttonId);
            saveScene(buttonId, buttonCode);
        } else {
            Toast.makeText(getActivity(), "No scenes selected!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_light_selection_action,
                container, false);

        manager.addListener(this);

        setupPager(views);

        TextView tryButton = (TextView) views.findViewById(R.id.txtview_tryit);
        tryButton.setOnClickListener(this);

        TextView saveButton = (TextView) views.findViewById(R.id.txtview_savesetting);
        saveButton.setOnClickListener(this);

        return views;
    }

    protected void saveScene(String buttonId, String buttonCode) {
        // The dialog cannot be cancelled, so it stays up until SaveSceneTask dismisses it or
        // onPause clears it.
        progressDialog = ProgressDialog.show(getActivity(),  getResources().getString(R.string.pleaseWait),getResources().getString(R.string.savingSettings), true);
        progressDialog.setCancelable(false);
        new Thread(new SaveSceneTask(this, buttonId, buttonCode)).start();
    }

    @Override
    public void onDataChanged() {
        // Listener callbacks may arrive off the UI thread, so the refresh is posted to it. Nothing
        // happens while getActivity() returns null.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new SceneActionUiTask(this));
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

        // Same guard as on the light screens: the selected index must be inside the device list
        // before onSaveScene reads the device at that index.
        if ((v != null) && (v.getId() == R.id.txtview_savesetting) && (manager.getDevices().size() > manager.getSelectedIndex())) {
            onSaveScene();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A save still running keeps going. SaveSceneTask then reads null and skips the dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

/*
 * Base screen for choosing lights and binding an effect to the selected button. onCreateView
 * inflates the layout, registers with the shared DeviceCache, sets up a pager of lamp pages and
 * sends the try and save clicks to the subclass hooks. Subclasses call saveSetting or
 * saveSettingWithDelay. Each shows a progress dialog the user cannot cancel and runs a save task
 * on a new thread. That task writes through settingsStore, notifies the cache listeners and closes
 * the dialog through dismissProgress.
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

import home.automation.hue.R;
import home.automation.hue.behaviour.LightEffect;
import home.automation.hue.callback.DataChangeListener;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.devices.DeviceManager;

public abstract class BaseLightSelectionFragment extends ActionBaseFragment implements View.OnClickListener, DataChangeListener {
    protected final String logTag = getClass().getSimpleName();
    /**
     * The pager adapter and the save tasks read the cache through this field. Its selected index,
     * devices and on-light ids decide what subclasses save.
     */
    protected DeviceCache manager = DeviceCache.getInstance();
    protected DeviceManager settingsStore = DeviceManager.getInstance();
    private ViewPager pager;
    private android.support.v4.app.FragmentStatePagerAdapter pagerAdapter;
    /**
     * Set by saveSetting and saveSettingWithDelay, read from the worker thread through
     * dismissProgress, and cleared by onPause.
     */
    protected ProgressDialog progressDialog;

    public abstract void onTryIt();
    public abstract void onSaveSettings();


    void dismissProgress() {
        // Read once, because onPause may clear the field on the UI thread meanwhile.
        ProgressDialog dialog = progressDialog;
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setupPager(View view) {
        pager = (ViewPager) view.findViewById(R.id.lamp_pager);
        if (pager != null) {
            pager.setPageMargin(0);
            pager.setPageMarginDrawable(android.R.color.darker_gray);
            pagerAdapter = new LampPagerAdapter(this, getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
        } else {
            Log.d(logTag, "#### mLampPager == null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_light_selection_action,
                container, false);

        // Paired with removeListener in onDestroy, so the cache stops calling onDataChanged after
        // that point.
        manager.addListener(this);

        setupPager(views);

        TextView tryButton = (TextView) views.findViewById(R.id.txtview_tryit);
        tryButton.setOnClickListener(this);

        TextView saveButton = (TextView) views.findViewById(R.id.txtview_savesetting);
        saveButton.setOnClickListener(this);

        return views;
    }

    protected void saveSetting(String buttonId, String buttonCode, LightEffect tap) {
        // The dialog cannot be cancelled, so it stays up until the task calls dismissProgress or
        // onPause clears it.
        progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.pleaseWait), getResources().getString(R.string.savingSettings), true);
        progressDialog.setCancelable(false);
        new Thread(new SaveSettingTask(this, buttonId, buttonCode, tap)).start();
    }

    protected void saveSettingWithDelay(String buttonId, String buttonCode, LightEffect tap,String onLongPressButtonCode, LightEffect onLongPress) {
        progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.pleaseWait), getResources().getString(R.string.savingSettings), true);
        progressDialog.setCancelable(false);
        new Thread(new DelayedSaveSettingTask(this, buttonId, buttonCode, tap, onLongPressButtonCode, onLongPress)).start();
    }

    @Override
    public void onDataChanged() {
        // The cache may call this after the fragment has detached, when getActivity() returns
        // null; the update is then dropped instead of posted to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new BaseLightSelectionUiTask(this));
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

        // The bound check keeps the subclasses'
        // manager.getDevices().get(manager.getSelectedIndex()) inside the list. With 2 devices, a
        // selected index of 2 makes the save click do nothing.
        if ((v != null) && (v.getId() == R.id.txtview_savesetting) && (manager.getDevices().size() > manager.getSelectedIndex())) {
            onSaveSettings();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A save still running on its thread keeps going. Its later dismissProgress reads null and
        // does nothing.
        if (progressDialog != null) {
            dismissProgress();
            progressDialog = null;
        }
    }

}

/*
 * Saves the active scene onto the selected tap's current button code. onSaveSettings takes the
 * first active scene, builds either an on/off effect or a scene effect, and passes it to
 * saveSetting. saveSetting shows a progress dialog that cannot be cancelled and runs
 * SaveSettingsTask on a new thread; the task applies the effect, selects it, notifies the
 * listeners and closes the dialog. The dialog is also closed whenever the screen pauses or loses
 * its view, and onResume shows a shortened name of the first active scene.
 */
package home.automation.hue.fragments.action;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import home.automation.hue.R;
import home.automation.hue.behaviour.EffectFactory;
import home.automation.hue.behaviour.LightEffect;
import home.automation.hue.behaviour.SceneEntry;
import home.automation.hue.behaviour.SceneTap;
import home.automation.hue.devices.DeviceCache;
import home.automation.hue.devices.DeviceManager;

public class SaveSettingsFragment extends BaseLightSelectionFragment
{
    /**
     * SaveSettingsTask reads both managers from its worker thread.
     */
    protected DeviceCache hueManager = DeviceCache.getInstance();
    protected DeviceManager hueApi = DeviceManager.getInstance();
    private TextView statusText;
    /**
     * Non-null only while a save's dialog is open. saveSetting creates it only when the field is
     * empty, so overlapping saves share one dialog, and the first task to finish closes it.
     */
    private ProgressDialog saveProgressDialog;


    public static SaveSettingsFragment newInstance()
    {
        SaveSettingsFragment fragment = new SaveSettingsFragment();
        return fragment;
    }

    @Override
    public void onTryIt() 
    {
        Log.d(this.logTag,"#### button try it");
    }

    /**
     * Replaces "HIDDEN " by "Hue default " and cuts the scene name after the first "on " or, failing that, "off ".
     */
    private static String shortenName(String input)
    {
        String result = input.replace("HIDDEN ", "Hue default ");
        
        // Example: "Relax on sofa" has "on " at index 6, so the name is cut to "Relax on". The
        // match can fall inside a word, so "Salon lamp" gives "Salon".
        int index = result.indexOf("on ");
        if(result == null || index < 0 || index+2 >= result.length())
        {
            index = result.indexOf("off ");
            if(result == null || index < 0 || index+3 >= result.length())
            {
                return result;
            }
            else
            {
                return result.substring(0, index + 3);
            }
        }
        else
        {
            return result.substring(0, index + 2);
        }
    }

    @Override
    public void onSaveSettings()
    {
    	// Only the first active scene's name is used for the checks below, while the scene effect
    	// takes every active id.
    	final List<String> activeSceneIds = this.hueManager.getActiveSceneIds();

        SceneEntry selectedScene = null;
        
        String selectedSceneName = "";
        
        if (activeSceneIds.size() > 0)
        {
        	selectedScene = hueManager.getScene(activeSceneIds.get(0));
        	if (selectedScene != null)
        	{
            	selectedSceneName = selectedScene.scene.getName();
        	}
        }
        // Saving requires an active scene with a non-empty name and a selected effect that is a
        // SceneTap. Otherwise a toast is shown and nothing is saved.
        if (activeSceneIds.size() == 0 || !(hueManager.getSelectedEffect() instanceof SceneTap) || selectedSceneName.isEmpty())
        {
        	Toast.makeText(getActivity(), getResources().getString(R.string.noConvert), Toast.LENGTH_SHORT).show();
	
        	return;
        }
        
        final LightEffect effect;
        // Only " off " with spaces on both sides counts. It gives an on/off effect of 0 on the
        // lights that are on, while any other name gives a scene effect of the active scenes.
        if (selectedSceneName.contains(" off "))
        {
            effect = EffectFactory.createOnOffEffect(this.hueManager.getOnLightIds(), 0);
        }
        else
        {
            effect = EffectFactory.createSceneEffect(this.hueManager.getActiveSceneIds());
        }
        // onClick calls onSaveSettings only when this index is below the device count.
        String tapId = this.hueManager.getDevices().get(this.hueManager.getSelectedIndex()).getTapId();
        saveSetting(tapId, hueManager.getDeviceCode(tapId), effect);
    }

    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_hue_action, container, false);
        // The listener registered here is removed again in onDestroy().
        this.hueManager.addListener(this);
        
        TextView tryit = (TextView) rootView.findViewById(R.id.txtview_tryit);
        tryit.setOnClickListener(this);
        TextView save = (TextView) rootView.findViewById(R.id.txtview_savesetting);
        save.setOnClickListener(this);
        // This text is filled in onResume, not here.
        this.statusText = (TextView) rootView.findViewById(R.id.currentScene);

        save.setOnClickListener(this);

        return rootView;
    }

    /**
     * Called from lifecycle callbacks and from SaveSettingsTask's thread. Clearing the field lets
     * the next saveSetting open a new dialog.
     */
    final void dismissProgress()
    {
        ProgressDialog dialog = this.saveProgressDialog;
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        this.saveProgressDialog = null;
    }

    @Override
    protected void saveSetting(final String tap, final String code, final LightEffect action)
    {
        if (saveProgressDialog == null)
        {
            saveProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.pleaseWait),
                    getResources().getString(R.string.savingSettings), true);
            saveProgressDialog.setCancelable(false);
        }

        (new Thread(new SaveSettingsTask(this, tap, code, action))).start();
    }


    /**
     * Cache notifications, including the one SaveSettingsTask sends after a save, change nothing
     * here. The status text is refreshed only in onResume.
     */
    @Override
    public void onDataChanged()
    {
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // When no scene is active, or the first id has no entry in the cache, the status text
        // keeps what it showed before.
        List<String> activeSceneIds = hueManager.getActiveSceneIds();
        if (activeSceneIds.size() > 0)
        {
            SceneEntry selectedScene = hueManager.getScene(activeSceneIds.get(0));
            if (selectedScene != null)
            {
                statusText.setText(shortenName(selectedScene.scene.getName()));
            }
            
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // A save still running when the screen pauses later finds the field null, so its own
        // dismissProgress does nothing.
        dismissProgress();
    }

    @Override
    public void onDestroyView()
    {
        dismissProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        this.hueManager.removeListener(this);
    }

    @Override
    public void onClick(View v)
    {
    	// The two checks are independent, so try-it and save are told apart by view id alone.
    	if (v != null && v.getId() == R.id.txtview_tryit)
    	{
    		onTryIt();
    	}
        // onSaveSettings runs only when the selected index is below the device count, which is the
        // list it indexes with that value.
        if (v != null && v.getId() == R.id.txtview_savesetting && this.hueManager.getDevices().size() >   this.hueManager.getSelectedIndex())
        {
        	onSaveSettings();
        }
    }
}

/*
 * Caches the tap devices, lights and scenes that DeviceManager supplies, wrapping each light and
 * scene with its own enabled or active flag, and tells DataChangeListeners when the cache changes.
 * At construction it subscribes to DeviceManager and ConnectionManager; onConnected() and
 * onDevicesChanged() then call refresh(), which clears and reloads every list. Each getter reloads
 * its list only while the list is empty. updateCodeAndNotify() stores a tap code, asks
 * DeviceManager for the matching scenario and updates the light and scene flags to match it.
 */
package home.automation.hue.devices;

import android.util.Log;

import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHScene;

import home.automation.hue.behaviour.ButtonConfig;
import home.automation.hue.behaviour.LightBinding;
import home.automation.hue.behaviour.LightEffect;
import home.automation.hue.behaviour.SceneBehaviour;
import home.automation.hue.behaviour.SceneEntry;
import home.automation.hue.behaviour.SceneTap;
import home.automation.hue.callback.ChangeListener;
import home.automation.hue.callback.DataChangeListener;
import home.automation.hue.callback.DeviceObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceCache implements DeviceObserver, ChangeListener {

  private static DeviceCache ourInstance=null;
  private ConnectionManager connectionManager = ConnectionManager.getInstance();
  private DeviceManager deviceManager = DeviceManager.getInstance();
  private List<DataChangeListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Filled lazily by getDevices(), getLights() and getScenes() while empty; refresh() clears these
   * lists and fills them again.
   */
  private List<ButtonConfig> devices = new CopyOnWriteArrayList<>();
  private List<SceneEntry> scenes = new CopyOnWriteArrayList<>();
  private List<LightBinding> lights = new CopyOnWriteArrayList<>();
  /**
   * Set by callers without a bounds check; getSelectedDevice() returns null when it is not below
   * the device count.
   */
  private int selectedIndex = 0;
  /**
   * Last scenario built by updateCodeAndNotify(), or null.
   */
  private LightEffect selectedEffect = null;

  private DeviceCache() {
    // Registering here means the first getInstance() call subscribes the cache to device changes
    // and connection events.
    deviceManager.addListener(this);
    connectionManager.addListener(this);
  }

  public static DeviceCache getInstance() {
    if (ourInstance == null) {
      ourInstance = new DeviceCache();
    }
    return ourInstance;
  }



  /**
   * Goes through getDevices(), so the list may be loaded first. Logs and returns null when no tap
   * id matches.
   */
  public ButtonConfig getDevice(String tapId) {
    // The first matching tap wins.
    for (ButtonConfig btn : getDevices()) {
      if(btn.getTapId().equals(tapId)) {
        return btn;
      }
    }
    Log.e("HADeviceCache", "Tap with identifier '" + tapId + "' not found");
    return null;
  }

  public void setSelectedIndex(int position) {
    this.selectedIndex = position;
  }

  public void addListener(DataChangeListener listener){
    listeners.add(listener);
  }

  public void setSelectedEffect(LightEffect selectedEffect) {
    this.selectedEffect = selectedEffect;
  }

  public void updateCode(String deviceId, String code) {
    // Always notifies DataChangeListeners afterwards.
    updateCodeAndNotify(deviceId, code, true);
  }

  /**
   * Sets the code on every device with the tap id deviceId, duplicates included, then replaces the
   * selected effect with the built scenario. Lights and scenes are reset only when the scenario
   * lists some; otherwise their earlier states stay.
   */
  public void updateCodeAndNotify(String deviceId, String code, boolean notify) {
    for (ButtonConfig btn : devices) {
      if (btn.getTapId().equals(deviceId)) {
        btn.setCode(code);
      }
    }
    // Replaced even when buildScenario returns null, and in that case lights and scenes are left
    // untouched.
    selectedEffect = deviceManager.buildScenario(deviceId, code);
    // Example: cached lights 1, 2 and 3 with scenario lights [1, 3] leave 1 and 3 enabled and 2
    // disabled.
    if(selectedEffect != null && selectedEffect.getLightIds() != null && selectedEffect.getLightIds().size() != 0) {
      setLightsOn(selectedEffect.getLightIds());
    }
    // SceneBehaviour and SceneTap are checked separately. Scenes named by the scenario become
    // active and every other cached scene becomes inactive.
    if(selectedEffect != null && selectedEffect instanceof SceneBehaviour
        && ((SceneBehaviour)selectedEffect).getSceneIds() != null
        && ((SceneBehaviour)selectedEffect).getSceneIds().size() != 0) {
      setActiveScenes(((SceneBehaviour) selectedEffect).getSceneIds());
    }
    if(selectedEffect != null && selectedEffect instanceof SceneTap
        && ((SceneTap)selectedEffect).getSceneIds() != null
        && ((SceneTap)selectedEffect).getSceneIds().size() != 0) {
      setActiveScenes(((SceneTap) selectedEffect).getSceneIds());
    }
    // With notify false, listeners hear nothing until notifyListeners() is called.
    if(notify){
      notifyListeners();
    }
  }

  public void setLightState(String identifier, boolean enabled) {
    // Changes every binding with that id; an unknown id, or lights not yet loaded, changes
    // nothing.
    for (LightBinding lightBinding : lights) {
      if(lightBinding.getLightId().equals(identifier)) {
        lightBinding.setEnabled(enabled);
      }
    }
  }

  public void setLightsOn(List<String> upLights) {
    for (LightBinding lightBinding : lights) {
      // Ids missing from upLights are switched off rather than left as they were.
      boolean on = upLights.contains(lightBinding.getLightId());
      lightBinding.setEnabled(on);
    }
  }

  public List<LightBinding> getLights() {
    // Rebuilt only when empty. Every light starts enabled, and the list DeviceManager returned is
    // sorted by name in place before it is wrapped.
    if (lights == null || lights.size() == 0) {
      lights = new CopyOnWriteArrayList<>();
      List<PHLight> hLights = deviceManager.getLights();
      Collections.sort(hLights, new LightNameComparator(this));
      for (PHLight light : hLights) {
        lights.add(new LightBinding(light, true));
      }
    }
    return lights;
  }

  public void removeListener(DataChangeListener listener){
    listeners.remove(listener);
  }

  public void setSceneState(String identifier, boolean enabled) {
    // Changes every entry with that id; works only on scenes already loaded.
    for (SceneEntry sceneEntry : scenes) {
      if(sceneEntry.getSceneId().equals(identifier)) {
        sceneEntry.setActive(enabled);
      }
    }
  }

  public void setActiveScenes(List<String> upScenes) {
    for (SceneEntry sceneEntry : scenes) {
      boolean on = upScenes.contains(sceneEntry.getSceneId());
      sceneEntry.setActive(on);
    }
  }

  public boolean isLightOn(String id) {
    boolean active = false;
    // Reads the cached list without loading it, so it returns false for an unknown id or before
    // getLights() runs; the first matching binding decides.
    for (LightBinding lightBinding : lights) {
      if(lightBinding.getLightId().equals(id)) {
        active = lightBinding.isEnabled();
        break;
      }
    }
    return active;
  }

  public List<String> getOnLightIds() {
    List<String> res = new ArrayList<>();
    // Ids come out in cached order, which is name order once getLights() has run.
    for (LightBinding lightBinding : lights) {
      if(lightBinding.isEnabled()) {
        res.add(lightBinding.getLightId());
      }
    }
    return res;
  }

  public boolean isSceneActive(String id) {
    boolean active = false;
    for (SceneEntry sceneEntry : scenes) {
      if(sceneEntry.getSceneId().equals(id)) {
        active = sceneEntry.isActive();
        break;
      }
    }
    return active;
  }

  public SceneEntry getScene(String sceneId) {
    // First entry with that id, or null; does not trigger loading.
    for (SceneEntry sceneEntry : scenes) {
      if(sceneEntry.getSceneId().equals(sceneId)) {
        return sceneEntry;
      }
    }
    return null;
  }

  public List<String> getActiveSceneIds() {
    List<String> res = new ArrayList<>();
    for (SceneEntry scene : scenes) {
      if(scene.isActive()){
        res.add(scene.getSceneId());
      }
    }
    return res;
  }

  /**
   * Returns the code of the first match, and an empty string when none matches.
   */
  public String getDeviceCode(String tapId) {
    String res = "";
    // Unlike getDevice(), this reads the devices field directly, so an unloaded cache also yields
    // the empty string.
    for (ButtonConfig dev : devices) {
      if(dev.getTapId().equals(tapId)) {
        res = dev.getCode();
        break;
      }
    }
    return res;
  }

  /**
   * Sorts DeviceManager's tap list in place by tap name and then copies it, so the cached order
   * follows getTapName().
   */
  public List<ButtonConfig> getDevices() {
    if (devices == null || devices.size() == 0) {
      List<ButtonConfig> tapDevices = deviceManager.getTapDevices();
      Collections.sort(tapDevices, new DeviceIdComparator(this));
      this.devices = new CopyOnWriteArrayList<>(tapDevices);
    }
    return devices;
  }

  public List<SceneEntry> getScenes() {
    if (scenes == null || scenes.size() == 0) {
      scenes = new CopyOnWriteArrayList<>();
      List<PHScene> hScenes = deviceManager.getScenes();
      for (PHScene scene : hScenes) {
        // Every scene starts inactive, with null as its second argument.
        scenes.add(new SceneEntry(scene, null, false));
      }
    }
    return scenes;
  }

  public void notifyListeners() {
    Log.d("HADeviceCache", "notify all " + listeners.size() + " listeners");
    for (DataChangeListener listener : listeners) {
      listener.onDataChanged();
    }
  }

  @Override
  public void onConnected() {
    Log.d("HADeviceCache", "onConnection");
    refresh();
  }

  @Override
  public void onConnectionLost() {
    // Only logs; the cached lists stay as they are.
    Log.d("HADeviceCache", "### onConnectionLost");
  }

  @Override
  public void onDevicesChanged() {
    Log.d("HADeviceCache", "### onDevicesChanged");
    refresh();
  }

  public int getSelectedIndex (){
    return selectedIndex;
  }

  public ButtonConfig getSelectedDevice() {
    ButtonConfig res = null;
    // Example: with three devices, index 2 gives the third device and index 3 gives null.
    if(selectedIndex < devices.size()) {
      res = devices.get(selectedIndex);
    }
    return res;
  }

  public LightEffect getSelectedEffect() {
    return selectedEffect;
  }

  public void refresh() {
    // Each list is cleared before its getter runs because the getters reload only an empty list;
    // listeners are notified once, after all three lists are filled.
    lights.clear();
    getLights();
    devices.clear();
    getDevices();
    scenes.clear();
    getScenes();
    notifyListeners();
  }
}

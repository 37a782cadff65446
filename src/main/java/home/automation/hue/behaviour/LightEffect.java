/*
 * Base for the effects: holds the light ids an effect works on and the rules, sensors, groups and
 * scenes its subclass builds. Subclasses fill these lists through the add and clear methods. The
 * getters return the live lists, so callers see and change the same objects. hexToLightIds and
 * lightIdsToHex convert between light ids and the hex bitmap that effect rule names end with.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHGroup;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.sensor.PHSensor;

import java.util.ArrayList;
import java.util.List;

public abstract class LightEffect {

    private List<PHRule> rules = new ArrayList<>();

    private List<PHSensor> sensors = new ArrayList<>();

    private List<PHGroup> groups = new ArrayList<>();

    private List<SceneEntry> scenes = new ArrayList<>();

    /**
     * Stored as passed and read again on each create call; setLightIds replaces it.
     */
    private List<String> lightIds;

    public LightEffect(List lightIds) {
        this.lightIds = lightIds;
    }

    //each set bit n of the hex value stands for light id n + 1
    public static List hexToLightIds(String hexString) {
        // For "5": 0x5 is binary 101, so bit 0 gives "1" and is cleared, then bit 2 gives "3". Ids
        // come out in ascending order, and "0" gives an empty list.
        List ids = new ArrayList();
        long lightHex = Long.decode("0x" + hexString);

        while (lightHex != 0) {
            int index = Long.numberOfTrailingZeros(lightHex);
            ids.add(Long.toString(index + 1));
            lightHex &= ~(1L << index);
        }
        return ids;
    }

    /**
     * Inverse of hexToLightIds: id n adds bit n-1, so ["1","3"] gives 1 + 4 = 5, returned as "5".
     * An empty list gives "0".
     */
    public static String lightIdsToHex(List lightIds) {

        long bitmap = 0;
        for (String id : (List<String>) lightIds) {
            try {
                long lightNumber = Integer.parseInt(id);
                bitmap = bitmap + (1L << (lightNumber - 1));
            } catch (NumberFormatException numberFormatException) {
                //ids that are not numbers are skipped
            }
        }
        return Long.toHexString(bitmap);
    }

    public List<PHRule> getRules() {
        return this.rules;
    }

    /**
     * tapId and eventCode identify the button sensor and the event value the rules match. Shown
     * subclasses need their lists filled first: rules read groups in BlinkEffect and sensors and
     * scenes in ChristmasEffect.
     */
    public abstract void createSensors(String tapId, String eventCode);

    public abstract void createRules(String tapId, String eventCode);

    public void clearRules() {
        this.getRules().clear();
    }

    public void addRule(PHRule rule) {
        this.getRules().add(rule);
    }

    public void setLightIds(List lightIds) {
        this.lightIds = lightIds;
    }

    public List<PHGroup> getGroups() {
        return this.groups;
    }

    public abstract void createScenes();

    public abstract void createGroups();

    public void addGroup(PHGroup group) {
        this.getGroups().add(group);
    }

    public List<PHSensor> getSensors() {
        return this.sensors;
    }

    public void clearSensors() {
        this.getSensors().clear();
    }

    public void addSensor(PHSensor sensor) {
        this.getSensors().add(sensor);
    }

    public void clearScenes() {
        this.getScenes().clear();
    }

    public List<SceneEntry> getScenes() {
        return this.scenes;
    }

    public void addScene(SceneEntry scene) {
        this.getScenes().add(scene);
    }

    public List<String> getLightIds() {
        return this.lightIds;
    }
}

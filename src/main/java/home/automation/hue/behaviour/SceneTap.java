/*
 * Represents a tap button already tied to bridge scenes by rules named with the "Tap " prefix; it
 * is rebuilt from those rules, not created here. fromRules pulls the scene id out of each rule's
 * first action. The constructor looks those ids up in the selected bridge's scene cache and
 * replaces the light ids with every light the found scenes use. Each create method does nothing,
 * so this type adds nothing to the bridge.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeResourcesCache;
import com.philips.lighting.model.PHScene;
import com.philips.lighting.model.rule.PHRule;
import com.philips.lighting.model.rule.PHRuleAction;
import com.philips.lighting.model.rule.PHSimpleRuleAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SceneTap extends LightEffect {

    private PHHueSDK sdk;
    /**
     * Holds the id list passed in, including ids that were not found in the cache.
     */
    private List sceneIds;
    /**
     * Only the cached scenes that matched an id, in the order of sceneIdList.
     */
    private List scenes;
    private final String label = "Hue";

    public SceneTap(List<String> sceneIdList) {
        // The scene ids go to the superclass as light ids at first; setLightIds at the end
        // replaces them.
        super(sceneIdList);

        sdk = PHHueSDK.getInstance();
        sceneIds = sceneIdList;

        scenes = new ArrayList();

        PHBridge bridge = sdk.getSelectedBridge();
        // If there is no selected bridge, no cache or no scene list, scenes stays empty and the
        // light ids become an empty list.
        if (bridge != null) {
            PHBridgeResourcesCache cache = bridge.getResourceCache();
            if (cache != null) {
                // This holds every cached scene; each id from sceneIdList is looked up in it.
                List cachedScenes = cache.getAllScenes();
                if (cachedScenes != null && sceneIdList != null) for (String id : sceneIdList) {
                    PHScene scene = findScene(cachedScenes, id);
                    // Ids missing from the cache are skipped without error.
                    if (scene != null) scenes.add(scene);
                }
            }
        }

        setLightIds(collectLightIds(scenes));
    }

    /**
     * Linear search that returns the first scene whose identifier equals sceneId, or null.
     */
    private PHScene findScene(List scenes, String sceneId) {
        for (Object object : scenes) {
            PHScene scene = (PHScene) object;
            if (scene.getSceneIdentifier().equals(sceneId)) return scene;
        }

        return null;
    }

    /**
     * Needs a non-empty list in which every rule name starts with "Tap ", including the space.
     */
    public static boolean matchesTapRules(ArrayList ruleList) {
        if (!ruleList.isEmpty()) {
            for (Object rule : ruleList) if (!((PHRule) rule).getName().startsWith("Tap ")) return false;
        } else {
            return false;
        }
        return true;
    }

    public static SceneTap fromRules(ArrayList ruleList) {
        if (matchesTapRules(ruleList)) {
            return new SceneTap(sceneIdsFromRules(ruleList));
        }
        return null;
    }

    /**
     * Reads only the first action of each rule. Actions that are not PHSimpleRuleAction, or that
     * carry no scene id, add nothing, so the result can be shorter than the rule list.
     */
    private static List sceneIdsFromRules(ArrayList ruleList) {
        List<String> sceneIds = new ArrayList<String>();
        for (Object object : ruleList) {
            PHRule rule = (PHRule) object;
            PHRuleAction action = rule.getActions().get(0);
            if (action instanceof PHSimpleRuleAction) {
                PHSimpleRuleAction simpleRuleAction = (PHSimpleRuleAction) action;
                String sceneId = simpleRuleAction.getSceneIdentifier();
                if (sceneId != null) sceneIds.add(sceneId);
            }
        }
        return sceneIds;
    }

    private List collectLightIds(List sceneList) {
        // The set removes lights shared by scenes: scenes over lights [1,2] and [2,3] give 1, 2
        // and 3 once each. The order of the result follows the HashSet, not the scenes.
        Set lightIds = new HashSet<>();

        for (Object scene : sceneList) {
            List sceneLightIds = ((PHScene) scene).getLightIdentifiers();
            for (String sceneLightId : (List<String>) sceneLightIds) lightIds.add(sceneLightId);
        }

        return new ArrayList<>(lightIds);
    }

    @Override
    public void createSensors(String tapId, String hueButton) {
    }

    @Override
    public void createRules(String tapId, String hueButton) {
    }

    @Override
    public void createScenes() {
    }

    @Override
    public void createGroups() {
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List getSceneIds() {
        return sceneIds;
    }

    @Override
    public String toString() {
        return "Tap : " + getLightIds();
    }
}

/*
 * Static helpers that each construct one effect from a list of light ids (or, for
 * createSceneEffect, scene ids) and return it. None of them calls the effect's create methods, so
 * callers still have to build its sensors, scenes, groups and rules.
 */
package home.automation.hue.behaviour;

import java.util.List;

public class EffectFactory {

    public static BlinkEffect createBlinkEffect(String name,List phlightIds){
        return new BlinkEffect(phlightIds);
    }
    public static DimAutomation createDimEffect(String name,List phlightIds,int direction){
        return new DimAutomation(phlightIds,direction);
    }
    public static DimUpAutomation createDimUpEffect(List phlightIds){
        return new DimUpAutomation(phlightIds);
    }

    public static OnOffTap createOnOffEffect( List phlightIds,int variant){
        return new OnOffTap(phlightIds,variant);
    }
    public static ToggleTap createToggleEffect( List phlightIds,boolean onPress){
        return new ToggleTap(phlightIds,onPress);
    }
    /**
     * Returns the base type LightEffect, so callers get only the methods declared there.
     */
    public static LightEffect createEmptyEffect(String name, List phlightIds){
        return  new EmptyTap(phlightIds);
    }
    public static DimDownAutomation createDimDownEffect(List phlightIds){
        return  new DimDownAutomation(phlightIds);
    }
    public static ColorLoopAutomation createColorLoopEffect(List phlightIds){
        return  new ColorLoopAutomation(phlightIds);
    }
    public static HalloweenBehaviour createHalloweenEffect(String name,List phlightIds){
        return new HalloweenBehaviour(name,phlightIds);
    }

    public static OnOffDimBehaviour createOnOffDimEffect(String name,List phlightIds){
        return new OnOffDimBehaviour(name,phlightIds);
    }
    public static RandomTap createRandomEffect(List phlightIds){
        return  new RandomTap(phlightIds);
    }
    public static SceneBehaviour createSceneEffect(List sceneIds){
        return  new SceneBehaviour(sceneIds);
    }

    /**
     * The returned effect has empty lists. It needs createSensors, then createScenes, then
     * createRules, because createRules reads the sensors and scenes by index.
     */
    public static ChristmasEffect createChristmasEffect(List phlightIds){
        return  new ChristmasEffect(phlightIds);
    }

}

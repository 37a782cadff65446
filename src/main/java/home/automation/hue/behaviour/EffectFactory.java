package home.automation.hue.behaviour;

import java.util.List;

/**
 * Static constructors only. Every call returns a new instance and nothing is cached.
 */
public class EffectFactory {

    /**
     * BlinkEffect stores this list as is, so the caller and the effect share one list object.
     */
    public static BlinkEffect createBlinkEffect(String brn,List phlightIds){
        return new BlinkEffect(phlightIds);
    }
    public static DimAutomation createIntervalEffect(String brn,List phlightIds,int interval){
        return new DimAutomation(phlightIds,interval);
    }
    public static DimUpAutomation createOffEffect(List phlightIds){
        return new DimUpAutomation(phlightIds);
    }

    public static OnOffTap createCountedEffect( List phlightIds,int number){
        return new OnOffTap(phlightIds,number);
    }
    public static ToggleTap createToggleEffect( List phlightIds,boolean useMinMax){
        return new ToggleTap(phlightIds,useMinMax);
    }
    public static LightEffect createScheduledEffect(String brn, List phlightIds){
        return  new EmptyTap(phlightIds);
    }
    public static DimDownAutomation createWaveEffect(List phlightIds){
        return  new DimDownAutomation(phlightIds);
    }
    public static ColorLoopAutomation createCycleEffect(List phlightIds){
        return  new ColorLoopAutomation(phlightIds);
    }
    public static HalloweenBehaviour createTimedEffect(String brn,List phlightIds){
        return new HalloweenBehaviour(brn,phlightIds);
    }

    public static OnOffDimBehaviour createButtonEffect(String brn,List phlightIds){
        return new OnOffDimBehaviour(brn,phlightIds);
    }
    public static RandomTap createPulseEffect(List phlights){
        return  new RandomTap(phlights);
    }
    public static SceneBehaviour createFadeEffect(List phlights){
        return  new SceneBehaviour(phlights);
    }

    /**
     * The list is shared here as well, and its order decides which lights each Christmas scene
     * colours.
     */
    public static ChristmasEffect createChristmasEffect(List phlights){
        return  new ChristmasEffect(phlights);
    }

}

/*
 * Names the behaviours a button can be given and ties each one to its settings fragment and to the
 * effect classes it stands for. createFragment builds a fresh fragment for the constant, and
 * matches tests whether an existing effect belongs to it. BehaviourPagerAdapter uses both methods,
 * to build its pages and to find the page for a saved effect. Both methods compare the constant
 * against each value in turn, and the final else handles every constant that has no branch of its
 * own.
 */
package home.automation.hue.fragments;

import android.support.v4.app.Fragment;

import home.automation.hue.behaviour.BlinkEffect;
import home.automation.hue.behaviour.ChristmasEffect;
import home.automation.hue.behaviour.ColorLoopAutomation;
import home.automation.hue.behaviour.DimAutomation;
import home.automation.hue.behaviour.EmptyTap;
import home.automation.hue.behaviour.HalloweenBehaviour;
import home.automation.hue.behaviour.LightEffect;
import home.automation.hue.behaviour.OnOffDimBehaviour;
import home.automation.hue.behaviour.OnOffTap;
import home.automation.hue.behaviour.RandomTap;
import home.automation.hue.behaviour.SceneBehaviour;
import home.automation.hue.behaviour.SceneTap;
import home.automation.hue.behaviour.ToggleTap;
import home.automation.hue.fragments.action.AlternateLightActionFragment;
import home.automation.hue.fragments.action.BrightnessActionFragment;
import home.automation.hue.fragments.action.ColorActionFragment;
import home.automation.hue.fragments.action.DimActionFragment;
import home.automation.hue.fragments.action.DualLightActionFragment;
import home.automation.hue.fragments.action.HalloweenActionFragment;
import home.automation.hue.fragments.action.PairedActionFragment;
import home.automation.hue.fragments.action.RestrictedActionFragment;
import home.automation.hue.fragments.action.SceneActionFragment;
import home.automation.hue.fragments.action.SceneSelectionActionFragment;
import home.automation.hue.fragments.action.SaveSettingsFragment;
import home.automation.hue.fragments.action.SingleLightActionFragment;
import home.automation.hue.fragments.action.ToggleActionFragment;
import home.automation.hue.fragments.action.UnknownActionFragment;
import home.automation.hue.fragments.action.XmasActionFragment;

public enum BehaviourType {
    /**
     * Declaration order does not set the page order; the pager adapter lists the types it shows
     * itself.
     */
    Hue, OnOff, HueScene, Scene, DimDown, DimUp, ColorLoop, Blink, Random, Halloween, Christmas, Unknown, OnOffWithDimming, OnOff_Random, On_Off , DimUp_DimDown;
     
    /**
     * Each call returns a new instance; Unknown has no branch of its own and reaches the final
     * branch, which gives UnknownActionFragment.
     */
    public Fragment createFragment(){
    	if(this.equals(Hue)){
            return SaveSettingsFragment.newInstance();
                
        }else if(this.equals(OnOff)){
            return SingleLightActionFragment.newInstance();
                
        }else if(this.equals(Scene)){
            return SceneActionFragment.newInstance();
        	
        } else if(this.equals(HueScene)){
            return SceneSelectionActionFragment.newInstance();
        	
        }
        else if(this.equals(DimDown)){
        	// DimDown passes 1 and DimUp passes 0, the same direction values that matches compares
        	// against getDirection.
        	return DimActionFragment.newInstance(1);
        	
        }
        else if(this.equals(DimUp)){
        	return DimActionFragment.newInstance(0);
        }
        else if(this.equals(ColorLoop)){
        	return ColorActionFragment.newInstance();
        }
        else if(this.equals(Blink)){
        	return BrightnessActionFragment.newInstance();
        }
        else if(this.equals(Random)){
        	return AlternateLightActionFragment.newInstance();
        }
        else if(this.equals(Halloween)) {
        	return HalloweenActionFragment.newInstance();
        }
        else if(this.equals(Christmas)) {
        	return XmasActionFragment.newInstance();
        }
        else if(this.equals(OnOffWithDimming)) {
        	return RestrictedActionFragment.newInstance();
        }
        else if(this.equals(OnOff_Random)) {
        	return DualLightActionFragment.newInstance();
        }
        else if(this.equals(On_Off)) {
        	return PairedActionFragment.newInstance();
        }
        else if(this.equals(DimUp_DimDown)) {
        	return ToggleActionFragment.newInstance();
        }
        else {
        	return UnknownActionFragment.newInstance();
        }      
    }

    /**
     * Every branch uses instanceof or a guarded cast, so a null effect matches no constant.
     * HueScene has no branch here, so like Unknown it matches only EmptyTap.
     */
    public boolean matches(LightEffect behaviour) {

        if(this.equals(Hue)){
            return behaviour instanceof SceneTap;
        }else if(this.equals(OnOff)){
            return behaviour instanceof OnOffTap;
        }else if(this.equals(Scene)){
        	return behaviour instanceof SceneBehaviour;
        }
        else if(this.equals(DimDown)){
        	// An effect with a direction other than 0 or 1 matches neither DimDown nor DimUp; only
        	// DimUp_DimDown accepts it, since that constant ignores direction.
        	if(behaviour instanceof DimAutomation){
        		return ((DimAutomation)behaviour).getDirection() == 1;
        	}
        	else {
        		return false;
        	}
        }
        else if(this.equals(DimUp)){
        	if(behaviour instanceof DimAutomation){
        		return ((DimAutomation)behaviour).getDirection() == 0;
        	}
        	else {
        		return false;
        	}
        }
        else if(this.equals(ColorLoop)){
        	return behaviour instanceof ColorLoopAutomation;
        }
        else if(this.equals(Blink)){
        	return behaviour instanceof BlinkEffect;
        }
        else if(this.equals(Random)){
        	return behaviour instanceof RandomTap;
        }
        else if(this.equals(Halloween)){
        	return behaviour instanceof HalloweenBehaviour;
        }
        else if(this.equals(Christmas)){
        	return behaviour instanceof ChristmasEffect;
        }
        else if(this.equals(OnOffWithDimming)) {
        	return behaviour instanceof OnOffDimBehaviour;
        }
        else if(this.equals(OnOff_Random)) {
        	// OnOff and OnOff_Random both match OnOffTap, so a first-match search over both
        	// returns whichever comes first.
        	return behaviour instanceof OnOffTap;
        }
        else if(this.equals(On_Off)) {
        	return behaviour instanceof ToggleTap;
        }
        else if(this.equals(DimUp_DimDown)) {
        	return behaviour instanceof DimAutomation;
        }
        else {
        	return behaviour instanceof EmptyTap;
        }
    }

}

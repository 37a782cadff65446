/*
 * Pairs a Hue scene with its per-light states keyed by light id, plus an active flag kept in an
 * AtomicBoolean. The two-argument constructor starts inactive. The raw Map parameter is stored
 * unchecked, so callers must supply String keys and PHLightState values.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SceneEntry {
        public PHScene scene;
        public Map<String, PHLightState> lightStates;
        private AtomicBoolean active = new AtomicBoolean();
        public SceneEntry(PHScene scene, Map lightStates){
            this.scene = scene;
            this.lightStates = lightStates;
            active.set(false);
        }
        public SceneEntry(PHScene scene, Map lightStates, boolean active){
            this.scene = scene;
            this.lightStates = lightStates;
            this.active.set(active);
        }
        public void setActive(boolean value)            { active.set(value);      }
        public boolean isActive()                       { return(active.get());   }
        public String getSceneId()                      { return(scene.getSceneIdentifier());     }
    }

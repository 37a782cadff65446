/*
 * Pairs a Hue light with an enabled flag. The flag is kept in an AtomicBoolean, so threads see
 * each other's updates without locking. getLightId dereferences the stored light, so it needs a
 * non-null light.
 */
package home.automation.hue.behaviour;

import com.philips.lighting.model.PHLight;

import java.util.concurrent.atomic.AtomicBoolean;

public class LightBinding{
        private PHLight light;
        private AtomicBoolean enabled = new AtomicBoolean();
        public LightBinding(PHLight light, boolean enable){
            setLight(light);
            setEnabled(enable);
        }
        public PHLight getLight()                       { return(light);                     }
        public void setLight(PHLight value)             { light = value;                     }
        public void setEnabled(boolean value)           { enabled.set(value);                }
        public boolean isEnabled()                      { return(enabled.get());             }
        public String getLightId()                      { return(light.getIdentifier());     }
    }

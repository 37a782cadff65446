package com.philips.lighting.model;

/**
 * Stand-in for the lighting SDK's class of the same name: a light, with the enums a light state
 * uses. Each enum constant carries the value the bridge's JSON uses for it.
 */
public class PHLight extends PHBridgeResource {

    public enum PHLightAlertMode {
        ALERT_SELECT("select");

        final String value;

        PHLightAlertMode(String value) {
            this.value = value;
        }
    }

    public enum PHLightEffectMode {
        EFFECT_NONE("none"), EFFECT_COLORLOOP("colorloop");

        final String value;

        PHLightEffectMode(String value) {
            this.value = value;
        }
    }

    public enum PHLightColorMode {
        COLORMODE_XY("xy");

        final String value;

        PHLightColorMode(String value) {
            this.value = value;
        }
    }

    private final String modelNumber;

    PHLight(String name, String identifier, String modelNumber) {
        super(name, identifier);
        this.modelNumber = modelNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }
}

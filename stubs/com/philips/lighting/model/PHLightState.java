/*
 * Keeps the optional values of a light state and writes only the non-null ones into a JSON body. x
 * and y pass through their text form, so 0.3f becomes 0.3 in the JSON rather than the widened
 * 0.30000001192092896.
 */
package com.philips.lighting.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the lighting SDK's class of the same name: the state to give a light. Only the
 * values that were set are sent; toString() gives them as the bridge's JSON body, for example
 * {"on":true,"bri":127}.
 */
public class PHLightState {

    private Boolean on;
    private Integer brightness;
    private Float x;
    private Float y;
    private Integer hue;
    private Integer saturation;
    private Integer incrementBri;
    private Integer incrementHue;
    private Integer transitionTime;
    private PHLight.PHLightAlertMode alertMode;
    private PHLight.PHLightEffectMode effectMode;
    private PHLight.PHLightColorMode colorMode;

    public void setOn(Boolean on) {
        this.on = on;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public void setHue(Integer hue) {
        this.hue = hue;
    }

    public void setSaturation(Integer saturation) {
        this.saturation = saturation;
    }

    public void setIncrementBri(Integer incrementBri) {
        this.incrementBri = incrementBri;
    }

    public void setIncrementHue(Integer incrementHue) {
        this.incrementHue = incrementHue;
    }

    public void setTransitionTime(Integer transitionTime) {
        this.transitionTime = transitionTime;
    }

    public void setAlertMode(PHLight.PHLightAlertMode alertMode) {
        this.alertMode = alertMode;
    }

    public void setEffectMode(PHLight.PHLightEffectMode effectMode) {
        this.effectMode = effectMode;
    }

    public void setColorMode(PHLight.PHLightColorMode colorMode) {
        this.colorMode = colorMode;
    }

    @Override
    public String toString() {
        JSONObject body = new JSONObject();
        try {
            body.putOpt("on", on);
            body.putOpt("bri", brightness);
            if (x != null && y != null) {
                JSONArray xy = new JSONArray();
                xy.put(Double.parseDouble(x.toString()));
                xy.put(Double.parseDouble(y.toString()));
                body.put("xy", xy);
            }
            body.putOpt("hue", hue);
            body.putOpt("sat", saturation);
            body.putOpt("bri_inc", incrementBri);
            body.putOpt("hue_inc", incrementHue);
            body.putOpt("transitiontime", transitionTime);
            if (alertMode != null) {
                body.put("alert", alertMode.value);
            }
            if (effectMode != null) {
                body.put("effect", effectMode.value);
            }
            if (colorMode != null) {
                body.put("colormode", colorMode.value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}

package com.philips.lighting.model.rule;

import com.philips.lighting.model.PHLightState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the lighting SDK's class of the same name: a rule action on a group, which recalls
 * a scene or sets a light state. It is a PUT to /groups/<group id>/action; the scene or the light
 * state makes its body.
 */
public class PHSimpleRuleAction extends PHRuleAction {

    private String sceneIdentifier;

    public void setGroupIdentifier(String groupIdentifier) {
        setAddress("/groups/" + groupIdentifier + "/action");
        setMethod("PUT");
    }

    public String getSceneIdentifier() {
        return sceneIdentifier;
    }

    public void setSceneIdentifier(String sceneIdentifier) {
        this.sceneIdentifier = sceneIdentifier;
        try {
            setBody(new JSONObject().put("scene", sceneIdentifier).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setLightState(PHLightState lightState) {
        setBody(lightState.toString());
    }
}

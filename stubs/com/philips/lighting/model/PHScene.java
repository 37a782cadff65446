/*
 * Keeps a scene's id, name and lights; PHBridge.saveScene here never stores its transition time.
 */
package com.philips.lighting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lighting SDK's class of the same name: a scene, known by its scene identifier.
 */
public class PHScene {

    private String sceneIdentifier;
    private String name;
    private List<String> lightIdentifiers = new ArrayList<>();
    private Integer transitionTime;

    public String getSceneIdentifier() {
        return sceneIdentifier;
    }

    public void setSceneIdentifier(String sceneIdentifier) {
        this.sceneIdentifier = sceneIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLightIdentifiers() {
        return lightIdentifiers;
    }

    public void setLightIdentifiers(List<String> lightIdentifiers) {
        this.lightIdentifiers = lightIdentifiers;
    }

    public void setTransitionTime(Integer transitionTime) {
        this.transitionTime = transitionTime;
    }
}

package com.philips.lighting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lighting SDK's class of the same name: a group of lights.
 */
public class PHGroup extends PHBridgeResource {

    private List<String> lightIdentifiers = new ArrayList<>();

    public PHGroup(String name, String identifier) {
        super(name, identifier);
    }

    public List<String> getLightIdentifiers() {
        return lightIdentifiers;
    }

    public void setLightIdentifiers(List<String> lightIdentifiers) {
        this.lightIdentifiers = lightIdentifiers;
    }
}

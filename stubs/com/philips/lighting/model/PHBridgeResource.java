package com.philips.lighting.model;

/**
 * Stand-in for the lighting SDK's class of the same name: a bridge resource with a name and the
 * identifier the bridge gave it.
 */
public class PHBridgeResource {

    private String name;
    private String identifier;

    public PHBridgeResource(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}

package com.philips.lighting.model.sensor;

import com.philips.lighting.model.PHBridgeResource;

/**
 * Stand-in for the lighting SDK's class of the same name: a sensor on the bridge, such as a tap
 * switch (type "ZGPSwitch").
 */
public class PHSensor extends PHBridgeResource {

    private final String type;
    private final String manufacturerName;
    private final String uniqueId;

    public PHSensor(String name, String identifier, String type, String manufacturerName, String uniqueId) {
        super(name, identifier);
        this.type = type;
        this.manufacturerName = manufacturerName;
        this.uniqueId = uniqueId;
    }

    public String getTypeAsString() {
        return type;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}

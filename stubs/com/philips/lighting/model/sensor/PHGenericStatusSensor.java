package com.philips.lighting.model.sensor;

/**
 * Stand-in for the lighting SDK's class of the same name: a sensor the app makes to keep a status
 * number; its type is "CLIPGenericStatus".
 */
public class PHGenericStatusSensor extends PHSensor {

    private final String modelId;
    private final String swVersion;
    private final PHGenericStatusSensorState state;
    private final PHGenericStatusSensorConfiguration configuration;

    public PHGenericStatusSensor(String name, String identifier, String modelId, String manufacturerName,
                                 String swVersion, String uniqueId, PHGenericStatusSensorState state,
                                 PHGenericStatusSensorConfiguration configuration) {
        super(name, identifier, "CLIPGenericStatus", manufacturerName, uniqueId);
        this.modelId = modelId;
        this.swVersion = swVersion;
        this.state = state;
        this.configuration = configuration;
    }
}

package com.philips.lighting.model;

/**
 * Stand-in for the lighting SDK's class of the same name: the bridge's address, the username of
 * this connection and the bridge's software version, as they were when it was read.
 */
public class PHBridgeConfiguration {

    private final String ipAddress;
    private final String username;
    private final String softwareVersion;

    PHBridgeConfiguration(String ipAddress, String username, String softwareVersion) {
        this.ipAddress = ipAddress;
        this.username = username;
        this.softwareVersion = softwareVersion;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }
}

package com.philips.lighting.hue.sdk;

/**
 * Stand-in for the lighting SDK's class of the same name: where a bridge is (its address, here
 * host and port) and the username to use with it. Two access points with the same address are
 * equal.
 */
public class PHAccessPoint {

    private String ipAddress;
    private String username;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PHAccessPoint
                && String.valueOf(ipAddress).equals(String.valueOf(((PHAccessPoint) other).ipAddress));
    }

    @Override
    public int hashCode() {
        return String.valueOf(ipAddress).hashCode();
    }
}

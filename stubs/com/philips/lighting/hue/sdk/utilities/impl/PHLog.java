package com.philips.lighting.hue.sdk.utilities.impl;

/**
 * Stand-in for the lighting SDK's class of the same name. The stand-in logs nothing; it only keeps
 * the level it was given.
 */
public class PHLog {

    private static int sdkLogLevel;

    public static void setSdkLogLevel(int level) {
        sdkLogLevel = level;
    }
}

package com.philips.lighting.model.multisource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lighting SDK's class of the same name: a luminaire built from light sources.
 */
public class PHFactoryLuminaire extends PHMultiLight {

    private final List<PHLightSource> lightSources = new ArrayList<>();

    public List<PHLightSource> getLightSources() {
        return lightSources;
    }
}

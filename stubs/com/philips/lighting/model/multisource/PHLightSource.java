package com.philips.lighting.model.multisource;

import com.philips.lighting.model.PHLight;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lighting SDK's class of the same name: one source of a luminaire and its
 * lights.
 */
public class PHLightSource {

    private final List<PHLight> lights = new ArrayList<>();

    public List<PHLight> getLights() {
        return lights;
    }
}

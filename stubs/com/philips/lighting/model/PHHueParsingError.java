package com.philips.lighting.model;

/**
 * Stand-in for the lighting SDK's class of the same name: a part of a bridge answer that could not
 * be read. The stand-in bridge reports none.
 */
public class PHHueParsingError {

    private String message;

    public String getMessage() {
        return message;
    }
}

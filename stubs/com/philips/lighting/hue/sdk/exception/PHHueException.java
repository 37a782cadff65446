package com.philips.lighting.hue.sdk.exception;

/**
 * Stand-in for the lighting SDK's class of the same name: thrown when a request cannot be made,
 * such as connecting an access point that is already connected.
 */
public class PHHueException extends RuntimeException {

    public PHHueException(String message) {
        super(message);
    }
}

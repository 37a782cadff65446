package com.philips.lighting.model;

/**
 * Stand-in for the lighting SDK's class of the same name: an error in a state update's answer.
 * The stand-in bridge reports none.
 */
public class PHHueError {
}

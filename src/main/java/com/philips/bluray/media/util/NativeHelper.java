package com.philips.bluray.media.util;

/**
 * Names of the firmware's player states, for logging.
 */
public class NativeHelper {

    private static final String[] STATES = { "released", "stopped", "paused", "playing", "error" };

    public static String getPlayerStateName(int state) {
        return state >= 0 && state < STATES.length ? STATES[state] : "unknown(" + state + ")";
    }
}

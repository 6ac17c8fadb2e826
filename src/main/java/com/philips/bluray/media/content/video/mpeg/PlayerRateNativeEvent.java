/*
 * Immutable record of the video player's new playback rate. toString appends the float as Java
 * prints it, so a rate of 2 gives PlayerRateNativeEvent[2.0].
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventObject;

/**
 * The video player's rate changed.
 */
public class PlayerRateNativeEvent extends EventObject {
    private final float rate;

    public PlayerRateNativeEvent(Object source, float rate) {
        super(source);
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }

    public String toString() {
        return "PlayerRateNativeEvent[" + rate + "]";
    }
}

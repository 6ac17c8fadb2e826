/*
 * Carries a firmware sound player's id and the rate it now plays at, as passed to the rate
 * factory's postEvent.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventObject;

/**
 * A sound player's rate changed.
 */
public class InteractiveAudioPlayerRateNativeEvent extends EventObject {
    private final int id;
    private final float rate;

    public InteractiveAudioPlayerRateNativeEvent(Object source, int id, float rate) {
        super(source);
        this.id = id;
        this.rate = rate;
    }

    public int getId() {
        return id;
    }

    /**
     * The rate as the firmware reports it. Per Handler, a rate of 0 means the sound is paused.
     */
    public float getRate() {
        return rate;
    }

    public String toString() {
        return "InteractiveAudioPlayerRateNativeEvent[" + id + " " + rate + "]";
    }
}

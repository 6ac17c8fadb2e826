/*
 * Immutable record of a sound player's state change, holding the player id and the new state code.
 * toString prints both with a space between, so player 5 entering state 3 prints as
 * InteractiveAudioPlayerStateNativeEvent[5 3].
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventObject;

/**
 * A sound player's state changed: 0 released, 1 stopped, 2 paused, 3 playing, 4 error.
 */
public class InteractiveAudioPlayerStateNativeEvent extends EventObject {
    private final int id;
    private final int state;

    public InteractiveAudioPlayerStateNativeEvent(Object source, int id, int state) {
        super(source);
        this.id = id;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String toString() {
        return "InteractiveAudioPlayerStateNativeEvent[" + id + " " + state + "]";
    }
}

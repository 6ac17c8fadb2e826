package com.philips.bluray.media.content.video.mpeg;

import java.util.EventObject;

/**
 * The video player's state changed: 0 released, 1 stopped, 2 paused, 3 playing, 4 error.
 */
public class PlayerStateNativeEvent extends EventObject {
    private final int state;

    public PlayerStateNativeEvent(Object source, int state) {
        super(source);
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String toString() {
        return "PlayerStateNativeEvent[" + state + "]";
    }
}

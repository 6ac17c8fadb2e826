/*
 * Immutable record of a sound player's new media time, together with the player id. toString
 * prints the id and then the position, so player 2 at 1500 ms prints as
 * InteractiveAudioPositionChangedNativeEvent[2 1500].
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventObject;

/**
 * A sound player's media time (milliseconds) was set.
 */
public class InteractiveAudioPositionChangedNativeEvent extends EventObject {
    private final int id;
    private final long position;

    public InteractiveAudioPositionChangedNativeEvent(Object source, int id, long position) {
        super(source);
        this.id = id;
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public long getPosition() {
        return position;
    }

    public String toString() {
        return "InteractiveAudioPositionChangedNativeEvent[" + id + " " + position + "]";
    }
}

/*
 * Carries the id of the firmware sound player whose sound ended, as passed to the end-of-media
 * factory's postEvent.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventObject;

/**
 * A sound player reached the end of its sound.
 */
public class InteractiveAudioEndOfMediaNativeEvent extends EventObject {
    /**
     * The firmware sound player's id, as given to postEvent.
     */
    private final int id;

    public InteractiveAudioEndOfMediaNativeEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String toString() {
        return "InteractiveAudioEndOfMediaNativeEvent[" + id + "]";
    }
}

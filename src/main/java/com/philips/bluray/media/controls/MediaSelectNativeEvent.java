/*
 * Immutable record of a stream selection change: the stream type number and whether that type is
 * now selected. toString prints both, so selecting subtitles gives MediaSelectNativeEvent[4 true].
 */
package com.philips.bluray.media.controls;

import java.util.EventObject;

/**
 * A stream of the given type (4: subtitles) was selected (true) or deselected.
 */
public class MediaSelectNativeEvent extends EventObject {
    private final int streamNumber;
    private final boolean state;

    public MediaSelectNativeEvent(Object source, int streamNumber, boolean state) {
        super(source);
        this.streamNumber = streamNumber;
        this.state = state;
    }

    public int getStreamNumber() {
        return streamNumber;
    }

    public boolean getState() {
        return state;
    }

    public String toString() {
        return "MediaSelectNativeEvent[" + streamNumber + " " + state + "]";
    }
}

/*
 * Immutable record of the video player's new media time in milliseconds. toString prints it bare,
 * so 90000 ms gives PositionChangedNativeEvent[90000].
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventObject;

/**
 * The video player's media time (milliseconds) was set.
 */
public class PositionChangedNativeEvent extends EventObject {
    private final long position;

    public PositionChangedNativeEvent(Object source, long position) {
        super(source);
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public String toString() {
        return "PositionChangedNativeEvent[" + position + "]";
    }
}

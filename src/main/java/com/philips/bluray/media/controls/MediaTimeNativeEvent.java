/*
 * Immutable record of a reached media-time marker: the registration id and the time in
 * milliseconds. toString prints both, so id 1 at 30000 ms gives MediaTimeNativeEvent[1 30000].
 */
package com.philips.bluray.media.controls;

import java.util.EventObject;

/**
 * The playlist reached the media time (milliseconds) registered under id.
 */
public class MediaTimeNativeEvent extends EventObject {
    private final int id;
    private final long eventTime;

    public MediaTimeNativeEvent(Object source, int id, long eventTime) {
        super(source);
        this.id = id;
        this.eventTime = eventTime;
    }

    public int getId() {
        return id;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String toString() {
        return "MediaTimeNativeEvent[" + id + " " + eventTime + "]";
    }
}

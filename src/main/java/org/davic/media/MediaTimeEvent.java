package org.davic.media;

import java.util.EventObject;

/**
 * The media time a listener asked for has been reached.
 */
public class MediaTimeEvent extends EventObject {

    private final long eventTime;
    private final int id;

    public MediaTimeEvent(Object source, long eventTime, int id) {
        super(source);
        this.eventTime = eventTime;
        this.id = id;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getEventId() {
        return id;
    }
}

package org.dvb.dsmcc;

import java.util.EventObject;

/**
 * A stream event that occurred: its name, id and data (the payload of the playlist mark).
 */
public class StreamEvent extends EventObject {
    private final String eventName;
    private final int eventId;
    private final byte[] eventData;

    /**
     * @param npt the event's normal play time; not kept (marks carry none)
     */
    public StreamEvent(DSMCCStreamEvent source, long npt, String name, int eventId, byte[] eventData) {
        super(source);
        this.eventName = name;
        this.eventId = eventId;
        this.eventData = eventData;
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventId() {
        return eventId;
    }

    public byte[] getEventData() {
        return eventData;
    }
}

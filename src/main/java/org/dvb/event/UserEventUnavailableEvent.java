package org.dvb.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * The keys of the repository (the source) are held exclusively.
 */
public class UserEventUnavailableEvent extends ResourceStatusEvent
{
    public UserEventUnavailableEvent(Object source)
    {
        super(source);
    }
}

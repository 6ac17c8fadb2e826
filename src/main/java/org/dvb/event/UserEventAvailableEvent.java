package org.dvb.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * The keys of the repository (the source) can be had again.
 */
public class UserEventAvailableEvent extends ResourceStatusEvent
{
    public UserEventAvailableEvent(Object source)
    {
        super(source);
    }
}

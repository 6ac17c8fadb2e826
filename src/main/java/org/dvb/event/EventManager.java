package org.dvb.event;

import com.philips.bluray.event.EventManagerImpl;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceStatusListener;

/**
 * The applications' way to user events; hands every call on to the stack's EventManagerImpl.
 */
public class EventManager
{
    private static final EventManager instance = new EventManager();

    protected EventManager()
    {
    }

    public static EventManager getInstance()
    {
        return instance;
    }

    /** Exclusive access to the repository's events; false when a holder refused to release. */
    public boolean addUserEventListener(UserEventListener listener, ResourceClient client,
                                        UserEventRepository userEvents)
    {
        return EventManagerImpl.getInstance().addUserEventListener(listener, client, userEvents);
    }

    /** Shared access to the repository's events. */
    public void addUserEventListener(UserEventListener listener, UserEventRepository userEvents)
    {
        EventManagerImpl.getInstance().addUserEventListener(listener, userEvents);
    }

    public void removeUserEventListener(UserEventListener listener)
    {
        EventManagerImpl.getInstance().removeUserEventListener(listener);
    }

    /** Reserves the repository's events for the client's AWT components. */
    public boolean addExclusiveAccessToAWTEvent(ResourceClient client, UserEventRepository userEvents)
    {
        return EventManagerImpl.getInstance().addExclusiveAccessToAWTEvent(client, userEvents);
    }

    public void removeExclusiveAccessToAWTEvent(ResourceClient client)
    {
        EventManagerImpl.getInstance().removeExclusiveAccessToAWTEvent(client);
    }

    public void addResourceStatusEventListener(ResourceStatusListener listener)
    {
        EventManagerImpl.getInstance().addResourceStatusEventListener(listener);
    }

    public void removeResourceStatusEventListener(ResourceStatusListener listener)
    {
        EventManagerImpl.getInstance().removeResourceStatusEventListener(listener);
    }
}

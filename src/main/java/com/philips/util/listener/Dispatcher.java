package com.philips.util.listener;

import java.util.Collection;
import java.util.EventObject;

/**
 * Delivers one event to a collection of listeners, on the caller's thread or elsewhere.
 */
public interface Dispatcher {

    /** Answers whether the event was delivered or queued for delivery. */
    boolean dispatch(Collection listeners, EventObject event, ListenerAdapter adapter);

    /** Called when the manager that used this dispatcher has no listeners left. */
    void cleanup();
}

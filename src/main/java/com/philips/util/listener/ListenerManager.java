package com.philips.util.listener;

import java.util.EventObject;

/**
 * Keeps a set of listeners and delivers events to them through a {@link Dispatcher}.
 */
public interface ListenerManager {

    void addListener(Object listener);

    void removeListener(Object listener);

    /** Delivers the event to every listener registered now. */
    void dispatchEvent(EventObject event);

    boolean hasListeners();

    void removeListeners();
}

package com.philips.util.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Calls the listener method that fits the event: the one piece that knows both types.
 */
public interface ListenerAdapter {

    void transmitEvent(EventListener listener, EventObject event);
}

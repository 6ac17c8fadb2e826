/*
 * One shared instance serves as both the policy and its own dispatcher. It calls each listener in
 * turn through the adapter, on the caller's thread.
 */
package com.philips.util.listener;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

/**
 * Delivers each event synchronously, on the thread that dispatches it.
 */
public final class SameThreadPolicy implements DispatchPolicy, Dispatcher {

    private static final SameThreadPolicy instance = new SameThreadPolicy();

    private SameThreadPolicy() {
    }

    public static SameThreadPolicy getInstance() {
        return instance;
    }

    public Dispatcher getDispatcher() {
        return this;
    }

    public boolean dispatch(Collection listeners, EventObject event, ListenerAdapter adapter) {
        // A listener that throws stops delivery to the listeners after it, and the exception
        // reaches the caller.
        for (Iterator it = listeners.iterator(); it.hasNext(); )
            adapter.transmitEvent((EventListener) it.next(), event);
        return true;
    }

    public void cleanup() {
    }
}

/*
 * Keeps a list of listeners, compared by identity, and hands each dispatched event to a Dispatcher
 * from a DispatchPolicy, together with the ListenerAdapter that delivers it. The dispatcher exists
 * only while the list is non-empty: the first add fetches it from the policy, and removing the
 * last listener cleans it up and drops it. All access to the list and dispatcher is synchronized
 * on listenerList, and dispatch works on a snapshot taken under that lock.
 */
package com.philips.util.listener;

import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

public class PlainListenerManager implements ListenerManager {
    private ListenerAdapter listenerAdapter;
    /**
     * Guarded by its own monitor, which subclasses also lock; holds each listener at most once, in
     * the order added.
     */
    protected final ArrayList listenerList = new ArrayList();
    private DispatchPolicy policy = null;
    /**
     * Non-null exactly while listenerList is non-empty.
     */
    private Dispatcher dispatcher = null;

    public PlainListenerManager(ListenerAdapter listenerAdapter) {
        super();
        this.listenerAdapter = listenerAdapter;

        policy = SameThreadPolicy.getInstance();
    }

    public PlainListenerManager(ListenerAdapter listenerAdapter, DispatchPolicy policy) {
        super();
        this.listenerAdapter = listenerAdapter;

        this.policy = policy;
    }

    public void addListener(Object listener) {
        if (listener == null)
            return;

        synchronized (listenerList) {
            // Identity check, so adding the same object twice is ignored, while an equal but
            // distinct object is still added.
            if (indexOf(listener) == -1) {
                if (listenerList.isEmpty())
                    dispatcher = policy.getDispatcher();

                listenerList.add(listener);
            }
        }
    }

    public void removeListener(Object listener) {
        if (listener == null)
            return;

        synchronized (listenerList) {
            int index = indexOf(listener);
            if (index > -1) {
                listenerList.remove(index);

                // The next add fetches a fresh dispatcher from the policy.
                if (listenerList.isEmpty()) {
                    dispatcher.cleanup();
                    dispatcher = null;
                }
            }
        }
    }

    public void dispatchEvent(EventObject event) {
        if (event == null)
            return;

        Dispatcher currentDispatcher;
        Collection listenerCopy;

        synchronized (listenerList) {
            currentDispatcher = dispatcher;

            // No listeners means no dispatcher, so the event is dropped.
            if (currentDispatcher == null)
                return;

            // Dispatch runs outside the lock on this copy, so adds or removes made meanwhile don't
            // affect this event.
            listenerCopy = (Collection) listenerList.clone();
        }

        currentDispatcher.dispatch(listenerCopy, event, listenerAdapter);
    }

    public boolean hasListeners() {
        synchronized (listenerList) {
            final boolean result = !listenerList.isEmpty();

            if (result) {
                Log.debug(getClass().getName(), "listenerList not empty");

                final List clone = (List) listenerList.clone();

                for (final Iterator iterator = clone.iterator();
                     iterator.hasNext();
                     )
                    Log.debug(getClass().getName(), "listener = " + iterator.next());
            }

            return result;
        }
    }

    public void removeListeners() {
        synchronized (listenerList) {
            // Iterates a copy because removeListener mutates the list; calling removeListener lets
            // the last removal release the dispatcher and lets subclass overrides run.
            final List clone = (List) listenerList.clone();

            for (final Iterator iterator = clone.iterator();
                 iterator.hasNext();
                 ) {
                Object listener = iterator.next();
                removeListener(listener);
            }
        }
    }

    private final int indexOf(Object listener) {
        int c = listenerList.size();
        for (int i = 0; i < c; i++) {
            if (listenerList.get(i) == listener)
                return i;
        }

        return -1;
    }

    @Override
    public String toString() {
        synchronized (listenerList) {
            Iterator iter = listenerList.iterator();
            String result = getClass() + ": ListenerAdapter: " + listenerAdapter + ", Listeners: ";
            while (iter.hasNext()) {
                Object item = iter.next();
                result = result + item;
                if (iter.hasNext())
                    result = result + ", ";
            }

            return result;
        }
    }
}

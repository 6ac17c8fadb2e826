/*
 * Process-wide singleton around a native event source: init runs nativeInit once and notifies
 * registered listeners, start launches every registered NativeEventQueue, and stop, flush and
 * destroy act on the same queue list. It is also the ListenerAdapter for its own
 * PlainListenerManager, turning each dispatch into a nativeEventManagerInitialized callback.
 */
package com.philips.util.nativeevents;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

public class NativeEventManager implements ListenerAdapter {
    private final List queues = new ArrayList();
    private volatile boolean initialized = false;
    private volatile boolean started = false;

    private static NativeEventManager instance;

    private NativeEventManager() {
    }


    public static synchronized NativeEventManager getInstance() {
        if (null == instance) {
            instance = new NativeEventManager();
            // The first caller triggers native initialization; later calls return the same object.
            instance.init();
        }

        return instance;
    }

    public void init() {
        if (!initialized) {
            nativeInit();
            initialized = true;

            // Tells listeners that initialization finished; if none are registered, the manager
            // drops the event.
            listenerManager.dispatchEvent(new EventObject(new Object()));
        }
    }

    public void start() {
        // start may be called before init; repeated calls while started do nothing.
        if (!initialized)
            init();

        if (started)
            return;

        started = true;

        Iterator iterator = getQueues()
                .iterator();
        while (iterator.hasNext())
        {
            NativeEventQueue queue = (NativeEventQueue) iterator.next();
            queue.start();
        }
    }

    public void stop() {
        for (Iterator it = queues.iterator(); it.hasNext(); ) {
            NativeEventQueue queue = (NativeEventQueue) it.next();
            queue.stop();
        }

        started = false;
    }

    public void flush() {
        for (Iterator it = queues.iterator(); it.hasNext(); ) {
            NativeEventQueue queue = (NativeEventQueue) it.next();
            queue.flush();
        }
    }

    public void destroy() {
        if (initialized) {
            // Clearing the queues and resetting both flags lets a later init call nativeInit
            // again; queues must then be registered again through addQueue.
            queues.clear();
            nativeDestroy();

            started = false;
            initialized = false;
        }
    }

    final void addQueue(NativeEventQueue queue) {
        queues.add(queue);
    }

    final List getQueues() {
        return queues;
    }

    private native static void nativeInit();

    private native static void nativeDestroy();

    /**
     * Instance field initializers run before the constructor body, so this exists by the time
     * getInstance calls init.
     */
    private final ListenerManager listenerManager = new PlainListenerManager(this);

    public void addListener(NativeEventManagerListener listener) {
        listenerManager.addListener(listener);
    }

    /**
     * The event itself is ignored; every listener must be a NativeEventManagerListener, or the
     * cast throws ClassCastException.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((NativeEventManagerListener) listener).nativeEventManagerInitialized();
    }
}

/*
 * Buffers posted events in order and hands them one at a time to a listener manager from a daemon
 * thread. It registers itself with the NativeEventManager when created, and delivers only between
 * start and stop.
 */
package com.philips.util.nativeevents;

import com.philips.util.listener.ListenerManager;
import java.util.EventObject;
import java.util.LinkedList;

/**
 * Queues native events and delivers them to a listener manager on a thread of its own, while the
 * {@link NativeEventManager} has it started.
 */
class NativeEventQueue implements Runnable {

    private final LinkedList events = new LinkedList();
    private final ListenerManager manager;
    private Thread thread;

    NativeEventQueue(ListenerManager manager) {
        this.manager = manager;
        NativeEventManager.getInstance().addQueue(this);
    }

    synchronized void post(EventObject event) {
        events.addLast(event);
        // Wakes the delivery thread if it is waiting on an empty queue.
        notify();
    }

    synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "NativeEventQueue");
            thread.setDaemon(true);
            thread.start();
        }
    }

    synchronized void stop() {
        if (thread != null) {
            // The interrupt ends the run loop at its next wait. Queued events are kept, so a later
            // start delivers them on a new thread.
            thread.interrupt();
            thread = null;
        }
    }

    synchronized void flush() {
        events.clear();
    }

    public void run() {
        try {
            while (true) {
                EventObject event;
                synchronized (this) {
                    while (events.isEmpty())
                        wait();
                    event = (EventObject) events.removeFirst();
                }
                // Dispatch happens outside the lock, so post and stop never wait for listeners.
                manager.dispatchEvent(event);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}

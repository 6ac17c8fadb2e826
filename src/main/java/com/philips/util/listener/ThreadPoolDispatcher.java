/*
 * Delivers events asynchronously by wrapping every listener and event pair in a WorkUnit and
 * queuing it on a ThreadPool's work queue, where doWork hands it to the ListenerAdapter.
 * Subclasses supply the pool and implement cleanup.
 */
package com.philips.util.listener;

import com.philips.bluray.test.Assert;
import com.philips.util.threadpool.ThreadPool;
import com.philips.util.threadpool.Work;
import com.philips.util.threadpool.WorkQueue;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

public abstract class ThreadPoolDispatcher implements Dispatcher {
    /**
     * Volatile so that when a subclass replaces or nulls the pool from another thread, dispatch
     * sees the change.
     */
    protected volatile ThreadPool pool = null;

    class WorkUnit implements Work {
        private final EventListener listener;
        private final EventObject event;
        private final ListenerAdapter adapter;

        WorkUnit(EventListener listener, EventObject event, ListenerAdapter adapter) {
            this.listener = listener;
            this.adapter = adapter;
            this.event = event;
        }

        public void doWork() {
            adapter.transmitEvent(listener, event);
        }
    }

    protected ThreadPoolDispatcher(ThreadPool pool) {
        this.pool = pool;
    }

    public boolean dispatch(Collection list, EventObject event, ListenerAdapter adapter) {
        Assert.preCondition(list != null, "listener == null");
        Assert.preCondition(event != null, "event == null");
        Assert.preCondition(adapter != null, "adapter == null");

        for (Iterator it = list.iterator(); it.hasNext(); ) {
            EventListener listener = (EventListener) it.next();
            dispatch(listener, event, adapter);
        }

        // Reports success even when events were dropped for lack of a pool or queue.
        return true;
    }

    protected void dispatch(EventListener listener, EventObject event, ListenerAdapter adapter) {
        // Read once into a local so the null check and the queue lookup use the same pool; with no
        // pool or no queue, the event is silently dropped for this listener.
        ThreadPool currentPool = pool;
        if (currentPool == null)
            return;

        WorkQueue queue = currentPool.getWorkQueue();
        if (queue == null)
            return;

        queue.addWork(new WorkUnit(listener, event, adapter));
    }

    public abstract void cleanup();
}

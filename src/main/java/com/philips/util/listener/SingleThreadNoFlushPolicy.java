package com.philips.util.listener;

import com.philips.util.threadpool.ThreadPoolManager;

/**
 * Delivers events in order on one shared daemon thread. Cleanup does not flush events already
 * queued: they are still delivered.
 */
public final class SingleThreadNoFlushPolicy extends ThreadPoolDispatcher implements DispatchPolicy {

    private static final SingleThreadNoFlushPolicy instance = new SingleThreadNoFlushPolicy();

    private SingleThreadNoFlushPolicy() {
        super(ThreadPoolManager.getInstance().getThreadPool("SingleThreadNoFlush", 1, true));
    }

    public static SingleThreadNoFlushPolicy getInstance() {
        return instance;
    }

    public Dispatcher getDispatcher() {
        return this;
    }

    public void cleanup() {
    }
}

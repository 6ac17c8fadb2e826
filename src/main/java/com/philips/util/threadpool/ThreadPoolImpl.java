package com.philips.util.threadpool;

import com.philips.bluray.logger.Log;

/**
 * Starts its worker threads at once; each takes work from the queue until it is interrupted. A
 * failing piece of work is logged and does not end its worker.
 */
public class ThreadPoolImpl implements ThreadPool {

    private final String name;
    private final WorkQueue queue;

    public ThreadPoolImpl(String name, int size, WorkQueue queue, boolean isDaemon) {
        this.name = name;
        this.queue = queue;
        for (int i = 0; i < size; i++) {
            Thread worker = new Thread(new Runnable() {
                public void run() {
                    for (Work work = ThreadPoolImpl.this.queue.requestWork(); work != null;
                         work = ThreadPoolImpl.this.queue.requestWork()) {
                        try {
                            work.doWork();
                        } catch (Throwable t) {
                            Log.error(ThreadPoolImpl.this.name, t, "work failed");
                        }
                    }
                }
            }, name + "-" + i);
            worker.setDaemon(isDaemon);
            worker.start();
        }
    }

    public WorkQueue getWorkQueue() {
        return queue;
    }

    public String getName() {
        return name;
    }
}

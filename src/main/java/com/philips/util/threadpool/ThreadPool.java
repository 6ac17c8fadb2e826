package com.philips.util.threadpool;

/**
 * A named set of worker threads that run the work of one queue.
 */
public interface ThreadPool {

    WorkQueue getWorkQueue();

    String getName();
}

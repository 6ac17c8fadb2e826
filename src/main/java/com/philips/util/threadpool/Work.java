package com.philips.util.threadpool;

/**
 * One unit of work run by a thread of a {@link ThreadPool}.
 */
public interface Work {

    void doWork();
}

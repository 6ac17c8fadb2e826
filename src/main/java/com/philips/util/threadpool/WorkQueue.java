package com.philips.util.threadpool;

/**
 * The queue a thread pool's workers take their work from.
 */
public interface WorkQueue {

    /** Answered by requestWork(long) when no work came within the time. */
    Work NOWORK = new Work() {
        public void doWork() {
        }
    };

    void addWork(Work work);

    /** Waits for work; null when the waiting thread is interrupted. */
    Work requestWork();

    /** Waits at most waitTime ms for work; NOWORK when none came, null when interrupted. */
    Work requestWork(long waitTime);

    String getName();
}

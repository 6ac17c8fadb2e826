/*
 * Holds pending Work in first-in, first-out order for worker threads, blocking them while empty.
 * Producers call addWork, which appends and wakes one waiter; consumers call requestWork, waiting
 * either indefinitely or once for a bounded time. All methods lock the queue object, which is also
 * the wait/notify monitor.
 */
package com.philips.util.threadpool;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class WorkQueueImpl implements WorkQueue
{
	public static final String WORKQUEUE_DEFAULT_NAME = "workqueue";

    private LinkedList queue = new LinkedList();

	// Name of the ThreadPool to which this WorkQueue is associated
    private String threadPoolName;

    public WorkQueueImpl(String threadPoolName) {
        this.threadPoolName = threadPoolName;
    }

    public synchronized void addWork(Work work) {
        queue.addLast(work);
        // One item was added, so waking one waiter suffices.
        notify();
    }

    public synchronized Work requestWork() {
        while (true) {
            Work work = null;
            try {
                work = (Work) queue.removeFirst();
            } 
            catch (NoSuchElementException noWorkException) {
                try {
                    wait(); 
                } 
                catch (InterruptedException interruptedException) {
                    // An interrupt yields null rather than Work, so callers must check for it.
                    return null;
                }
                continue;
            }
            return work;
        }
    }

    public synchronized Work requestWork(long waitTime) {
        boolean waited = false;
        while (true) {
            Work work = null;
            try {
                work = (Work) queue.removeFirst();
            } catch (NoSuchElementException noWorkException) {
                try {
                    // After one timed wait still finding nothing, NOWORK is returned instead of
                    // waiting again.
                    if (waited) {
                        work = WorkQueue.NOWORK;
                    } else {
                        wait(waitTime);
                        waited = true;
                        continue;
                    }
                } catch (InterruptedException interruptedException) {
                    return null;
                }
            }
            return work;
        }
    }

	public String getName() 
	{
		return this.threadPoolName + " - " + WORKQUEUE_DEFAULT_NAME;
	}

	public String toString() 
	{
		return getName();
	}
}

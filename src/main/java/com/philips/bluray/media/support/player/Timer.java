/*
 * A single daemon worker thread runs one job once the system time base reaches its due time. The
 * thread starts on the first setJob. All fields are guarded by LOCK, and each change notifies all
 * waiters, so the worker loop and waitTillDone re-check their conditions. setJob overwrites job
 * and due, so only the latest job runs. After destroy, setJob is ignored and the worker exits.
 */
package com.philips.bluray.media.support.player;

import javax.media.Manager;
import javax.media.Time;

/**
 * Runs one job at a time base time on a thread of its own. A new job replaces a pending one.
 */
public class Timer {
    private final Object LOCK = new Object();
    private Job job = null;          // pending
    private long due;
    private boolean running = false; // a job is executing
    private Thread thread = null;
    private boolean destroyed = false;

    public void setJob(Job theJob, Time tbTime) {
        synchronized (LOCK) {
            if (destroyed)
                return;
            job = theJob;
            // The due time is in time base nanoseconds and is compared in the loop with the system
            // time base.
            due = tbTime.getNanoseconds();
            // The thread is created lazily, once; it clears this field only when it exits after
            // destroy, and destroyed stays true.
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    public void run() {
                        loop();
                    }
                }, "PlayerTimer");
                thread.setDaemon(true);
                thread.start();
            }
            // Wakes the worker so it recomputes its wait, since the new due time may be earlier
            // than the old one.
            LOCK.notifyAll();
        }
    }

    /** Waits until no job is pending or running. */
    public void waitTillDone() {
        synchronized (LOCK) {
            // Destroy also ends the wait, so callers do not block on a job that will never run.
            while ((job != null || running) && !destroyed) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void cancelJob() {
        synchronized (LOCK) {
            job = null;
            LOCK.notifyAll();
        }
    }

    /** Cancels a pending job and waits for a running one; true when a pending job was cancelled. */
    public boolean cancelJobAndWait() {
        synchronized (LOCK) {
            boolean cancelled = job != null;
            job = null;
            LOCK.notifyAll();
            // LOCK is reentrant here, and the wait inside releases it, so the worker can finish
            // and clear running.
            waitTillDone();
            return cancelled;
        }
    }

    public void destroy() {
        synchronized (LOCK) {
            destroyed = true;
            job = null;
            LOCK.notifyAll();
        }
    }

    private void loop() {
        while (true) {
            Job next;
            synchronized (LOCK) {
                while (job == null && !destroyed) {
                    try {
                        LOCK.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (destroyed) {
                    thread = null;
                    return;
                }
                // Remaining time in milliseconds, e.g. due 2500000000 ns minus now 1000000000 ns
                // gives 1500. Less than 1 ms left gives 0, so the job runs now.
                long wait = (due - Manager.getSystemTimeBase().getNanoseconds()) / 1000000;
                if (wait > 0) {
                    try {
                        LOCK.wait(wait);
                    } catch (InterruptedException e) {
                    }
                    // Loops back to re-check, because the job may have been replaced or cancelled,
                    // or the wake-up came early.
                    continue;
                }
                next = job;
                job = null;
                // Set before the lock is released, so waitTillDone never sees an idle timer
                // between taking the job and running it.
                running = true;
            }
            try {
                // Runs outside the lock, so setJob and cancel do not block on the job. A job set
                // meanwhile waits for the next pass.
                next.run();
            } finally {
                // Clears running even when the job throws.
                synchronized (LOCK) {
                    running = false;
                    LOCK.notifyAll();
                }
            }
        }
    }
}

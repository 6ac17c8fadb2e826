package com.philips.bluray.media.support.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The queue that runs a player's actions one after another. */
public class JobQueueTest {

    static {
        Firmware.printed(); // loads the stand-in, which the log writes to
    }

    @Test
    public void jobsAddedAsTheWorkerLeavesStillRunOneAtATime() throws Exception {
        final JobQueue queue = new JobQueue();
        final AtomicInteger running = new AtomicInteger(), done = new AtomicInteger();
        final AtomicBoolean together = new AtomicBoolean();
        class Step implements Job {
            final long ms;

            Step(long ms) {
                this.ms = ms;
            }

            public void run() {
                if (running.incrementAndGet() > 1)
                    together.set(true);
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                }
                running.decrementAndGet();
                done.incrementAndGet();
            }
        }
        for (int i = 0; i < 500 && !together.get(); i++) {
            queue.addJob(new Step(0));
            while (done.get() < 3 * i + 1)
                Thread.onSpinWait();
            // The worker may be on its way out, the queue found empty, when this job comes; the
            // next one must still wait for it.
            queue.addJob(new Step(3));
            Thread.sleep(1);
            queue.addJob(new Step(0));
            while (done.get() < 3 * i + 3)
                Thread.onSpinWait();
        }
        assertFalse("two workers ran jobs at once", together.get());
    }

    @Test
    public void aCallerInterruptedWhileWaitingForTheRunningJobKeepsItsInterrupt() throws Exception {
        final JobQueue queue = new JobQueue();
        final CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        queue.addJob(new Job() {
            public void run() {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        });
        started.await();
        final AtomicBoolean interrupted = new AtomicBoolean();
        Thread caller = new Thread() {
            public void run() {
                queue.cancelJobsAndWait();
                interrupted.set(Thread.currentThread().isInterrupted());
            }
        };
        caller.start();
        Thread.sleep(100);
        caller.interrupt();
        Thread.sleep(100);
        release.countDown();
        caller.join(5000);
        assertTrue(interrupted.get());
    }
}

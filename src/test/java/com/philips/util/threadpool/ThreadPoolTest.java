package com.philips.util.threadpool;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ThreadPoolTest {

    @Test
    public void queueHandsOutWorkInOrderAndNoWorkAfterTheWait() {
        WorkQueue queue = new WorkQueueImpl("q");
        Work first = () -> { };
        Work second = () -> { };
        queue.addWork(first);
        queue.addWork(second);
        assertSame(first, queue.requestWork());
        assertSame(second, queue.requestWork(10));
        long start = System.currentTimeMillis();
        assertSame(WorkQueue.NOWORK, queue.requestWork(50));
        assertTrue(System.currentTimeMillis() - start >= 40);
    }

    @Test
    public void poolRunsItsQueuesWorkAndSurvivesAFailingPiece() throws Exception {
        Firmware.printed(); // loads the library the failure is logged through, as the stack's start does
        ThreadPool pool = ThreadPoolManager.getInstance().getThreadPool("test-pool", 1, true);
        assertSame(pool, ThreadPoolManager.getInstance().getThreadPool("test-pool", 3, true));
        final CountDownLatch done = new CountDownLatch(1);
        pool.getWorkQueue().addWork(() -> { throw new IllegalStateException("fails"); });
        pool.getWorkQueue().addWork(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(Firmware.await("log 80 test-pool", 2000));
    }
}

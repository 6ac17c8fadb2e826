package com.philips.bluray.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import javax.tv.util.TVTimer;
import javax.tv.util.TVTimerScheduleFailedException;
import javax.tv.util.TVTimerSpec;
import javax.tv.util.TVTimerWentOffEvent;
import javax.tv.util.TVTimerWentOffListener;

import org.junit.Test;

public class TVTimerImplTest {

    private final TVTimer timer = TVTimer.getTimer();
    private int wentOff;

    private TVTimerSpec spec(long time, boolean repeat) {
        TVTimerSpec spec = new TVTimerSpec();
        spec.setTime(time);
        spec.setRepeat(repeat);
        spec.addTVTimerWentOffListener(new TVTimerWentOffListener() {
            public void timerWentOff(TVTimerWentOffEvent e) {
                synchronized (TVTimerImplTest.this) {
                    wentOff++;
                }
            }
        });
        return spec;
    }

    private synchronized int wentOff() {
        return wentOff;
    }

    @Test
    public void aOneShotTimerGoesOffOnce() throws Exception {
        timer.scheduleTimerSpec(spec(50, false));
        Thread.sleep(400);
        assertEquals(1, wentOff());
    }

    @Test
    public void aRepeatingTimerGoesOffUntilTheReturnedSpecIsDescheduled() throws Exception {
        TVTimerSpec scheduled = timer.scheduleTimerSpec(spec(50, true));
        Thread.sleep(400);
        timer.deschedule(scheduled);
        int count = wentOff();
        assertTrue("went off " + count + " times", count >= 3);
        Thread.sleep(200);
        assertEquals(count, wentOff());
    }

    @Test
    public void aSpecScheduledTwiceStopsWhenDescheduledOnceAndAnUnscheduledOneIsIgnored() throws Exception {
        TVTimerSpec spec = spec(50, true);
        spec.setRegular(false);
        timer.scheduleTimerSpec(spec);
        timer.scheduleTimerSpec(spec);
        Thread.sleep(300);
        timer.deschedule(spec);
        Thread.sleep(20);
        int count = wentOff();
        Thread.sleep(200);
        assertEquals(count, wentOff());
        timer.deschedule(spec);
        timer.deschedule(spec(50, true));
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getName().startsWith("Timer-"))
                threads.add(t);
        return threads;
    }

    @Test
    public void aRepeatShorterThanTheMinimumIsRefusedAndLeavesNoThread() throws Exception {
        Set<Thread> before = timerThreads();
        try {
            timer.scheduleTimerSpec(spec(timer.getMinRepeatInterval() - 1, true));
            fail("scheduled");
        } catch (TVTimerScheduleFailedException e) {
        }
        Thread.sleep(100);
        Set<Thread> after = timerThreads();
        after.removeAll(before);
        assertEquals(0, after.size());
    }

    @Test
    public void anAbsoluteTimeInThePastGoesOffAtOnce() throws Exception {
        TVTimerSpec spec = spec(0, false);
        spec.setAbsolute(true);
        spec.setTime(System.currentTimeMillis() - 1000);
        timer.scheduleTimerSpec(spec);
        Thread.sleep(200);
        assertEquals(1, wentOff());
    }
}

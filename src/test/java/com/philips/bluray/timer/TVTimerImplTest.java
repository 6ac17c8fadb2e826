package com.philips.bluray.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    @Test(expected = TVTimerScheduleFailedException.class)
    public void aRepeatShorterThanTheMinimumIsRefused() throws Exception {
        timer.scheduleTimerSpec(spec(timer.getMinRepeatInterval() - 1, true));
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

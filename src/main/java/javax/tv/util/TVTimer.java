/*
 * Abstract timer whose getTimer lazily builds one TVTimerImpl under the class lock, so every
 * caller shares that instance.
 */
package javax.tv.util;

import com.philips.bluray.timer.TVTimerImpl;

/**
 * Schedules TVTimerSpecs; getTimer gives the platform's timer.
 */
public abstract class TVTimer {

    /**
     * Set once by getTimer and never cleared.
     */
    private static TVTimer timer;

    public TVTimer() {
    }

    public static synchronized TVTimer getTimer() {
        if (timer == null) {
            timer = new TVTimerImpl();
        }
        return timer;
    }

    public abstract TVTimerSpec scheduleTimerSpec(TVTimerSpec spec) throws TVTimerScheduleFailedException;

    public abstract void deschedule(TVTimerSpec spec);

    public abstract long getMinRepeatInterval();

    public abstract long getGranularity();
}

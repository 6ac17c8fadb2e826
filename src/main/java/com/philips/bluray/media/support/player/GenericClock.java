package com.philips.bluray.media.support.player;

import javax.media.ClockStoppedException;
import javax.media.Manager;
import javax.media.Time;
import javax.media.TimeBase;

/**
 * The clock of a player: media time runs at the rate from the time base time it was started at.
 * Callers hold INTERNALLOCK when they change it.
 */
public abstract class GenericClock {
    protected final Object APILOCK = new Object();
    protected final Object INTERNALLOCK = new Object();

    private TimeBase timeBase = Manager.getSystemTimeBase();
    private float rate = 1.0f;
    private boolean running = false;
    private long mediaTime = 0;          // media time while stopped, media start time while running
    private long timeBaseStart = 0;      // time base time the running clock started at
    private Time timeBaseStartTime = new Time(0);
    private Time stopTime = javax.media.Clock.RESET;

    public TimeBase getTimeBase() {
        return timeBase;
    }

    protected void setTimeBaseInternal(TimeBase master) {
        timeBase = master == null ? Manager.getSystemTimeBase() : master;
    }

    public float getRate() {
        return rate;
    }

    protected void setRateInternal(float rate) {
        this.rate = rate;
    }

    public Time getStopTime() {
        return stopTime;
    }

    protected void setStopTimeInternal(Time stopTime) {
        this.stopTime = stopTime;
    }

    public Time getMediaTime() {
        return getMediaTimeInternal();
    }

    public long getMediaNanoseconds() {
        return getMediaTimeInternal().getNanoseconds();
    }

    public Time getSyncTime() {
        return getMediaTimeInternal();
    }

    public Time mapToTimeBase(Time t) throws ClockStoppedException {
        return mapToTimeBaseInternal(t);
    }

    protected Time getMediaTimeInternal() {
        if (!running)
            return new Time(mediaTime);
        long elapsed = Math.max(0, timeBase.getNanoseconds() - timeBaseStart);
        return new Time(mediaTime + (long) (elapsed * (double) rate));
    }

    protected void setMediaTimeInternal(Time time) {
        mediaTime = time.getNanoseconds();
        if (running)
            timeBaseStart = timeBase.getNanoseconds();
    }

    protected Time getMediaStartTime() {
        return new Time(mediaTime);
    }

    protected Time getTimeBaseStartTime() {
        return timeBaseStartTime;
    }

    protected void setTimeBaseStartTime(Time time) {
        timeBaseStartTime = time;
    }

    /** Starts the clock: the media time held now is reached at time base time tbTime. */
    protected void syncStartInternal(Time tbTime) {
        if (running)
            stopInternal();
        timeBaseStartTime = tbTime;
        timeBaseStart = tbTime.getNanoseconds();
        running = true;
    }

    protected void stopInternal() {
        if (running) {
            mediaTime = getMediaTimeInternal().getNanoseconds();
            running = false;
        }
    }

    protected Time mapToTimeBaseInternal(Time t) throws ClockStoppedException {
        if (!running)
            throw new ClockStoppedException();
        return new Time(timeBaseStart + (long) ((t.getNanoseconds() - mediaTime) / (double) rate));
    }
}

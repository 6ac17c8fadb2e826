package com.philips.bluray.media;

import javax.media.Time;
import javax.media.TimeBase;

/**
 * The system time base: a monotonic clock in nanoseconds.
 */
public class TimeBaseImpl implements TimeBase {

    public Time getTime() {
        return new Time(getNanoseconds());
    }

    public long getNanoseconds() {
        return System.nanoTime();
    }
}

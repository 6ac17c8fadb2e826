/*
 * Stores the gain as a linear level plus a mute flag. setLevel, setDB and setMute update the
 * fields and then call changed. changed pushes the values to the firmware for the subclass's
 * getTarget and notifies each GainChangeListener with a fresh GainChangeEvent.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

/**
 * Keeps a level (0..1, dB = 20 log10 level), mute, and hands both to the firmware for the mixer
 * input the subclass names.
 */
public abstract class GainControlImpl extends GenericControl implements GainControl {

    private float level = 1.0f;
    private boolean mute = false;
    private final List listeners = new ArrayList();

    protected GainControlImpl(Handler handler) {
        super(handler);
    }

    /** The mixer input, e.g. "primary" or "sound 3". */
    protected abstract String getTarget();

    public void setMute(boolean mute) {
        this.mute = mute;
        changed();
    }

    public boolean getMute() {
        return mute;
    }

    public float setDB(float gain) {
        // Decibels are converted to a level before clamping: -6 dB gives 10^-0.3, about 0.501,
        // while +6 dB gives about 1.995 and clamps to 1.0. The clamped level is returned.
        return setLevel((float) Math.pow(10, gain / 20));
    }

    public float getDB() {
        // A level of 0.5 reads as about -6.02 dB; a level of 0 gives log10(0), which is negative
        // infinity.
        return (float) (20 * Math.log10(level));
    }

    public float setLevel(float level) {
        this.level = Math.max(0.0f, Math.min(1.0f, level));
        changed();
        return this.level;
    }

    public float getLevel() {
        return level;
    }

    public synchronized void addGainChangeListener(GainChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeGainChangeListener(GainChangeListener listener) {
        listeners.remove(listener);
    }

    private void changed() {
        nSetGain(getTarget(), level, mute);
        List copy;
        synchronized (this) {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners during notification.
            copy = new ArrayList(listeners);
        }
        for (Iterator it = copy.iterator(); it.hasNext();) {
            ((GainChangeListener) it.next()).gainChange(new GainChangeEvent(this, mute, getDB(), level));
        }
    }

    private static native void nSetGain(String target, float level, boolean mute);
}

package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.media.protocol.bd.DataSource;
import com.philips.bluray.media.support.player.Callback;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerManager;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import java.io.IOException;

import javax.media.IncompatibleSourceException;
import javax.media.Time;

/**
 * Plays an interactive sound ("bd://SOUND:<hex id>") on a firmware sound player, through
 * NativeHandler: realize reads the sound's attributes, prefetch takes audio channels and sets
 * the source, start plays, stop stops where it is, deallocate releases; a rate of 0 pauses.
 * Media times go to the firmware in milliseconds. Picked by class name when
 * philips.bluray.useOldAudioPcmPlayer is set; then NativeHandler hears the events itself.
 */
public class Handler extends com.philips.bluray.media.support.player.Handler {

    /** Codes of the changes the firmware makes itself, as NativeHandler reports them. */
    static final int RELEASED = 300, STOPPED = 500, STARTED = 600;

    private static final int STEREO = 2;

    private final PlayerManager manager = PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager();
    private int soundId = -1;
    private long[] sound;          // duration (ms), sampling frequency, sampling format
    private volatile int id = -1;  // the firmware's sound player, while prefetched

    public void setSource(javax.media.protocol.DataSource dataSource) throws IOException, IncompatibleSourceException {
        String locator = String.valueOf(dataSource.getLocator());
        try {
            soundId = Integer.parseInt(locator.substring(DataSource.SOUND_PREFIX.length()), 16);
        } catch (RuntimeException e) {
            throw new IncompatibleSourceException("not a sound: " + locator);
        }
        if (!locator.startsWith(DataSource.SOUND_PREFIX))
            throw new IncompatibleSourceException("not a sound: " + locator);
        super.setSource(dataSource);
        manager.registerPlayer(this);
    }

    /** The id of the firmware's sound player, -1 when there is none. */
    public int getId() {
        return id;
    }

    public boolean isStereo() {
        return sound != null && sound[2] == STEREO;
    }

    /** Whether NativeHandler keeps the firmware player id for this handler. */
    protected boolean owns(int playerId) {
        InteractiveAudioHandlerEntry entry = NativeHandler.getInstance().getHandlerEntry(playerId);
        return entry != null && entry.getHandler() == this;
    }

    protected void doRealize() throws PlayerActionException {
        sound = nGetSound(soundId);
        if (sound == null) {
            onRealizeFailed();
            throw new PlayerActionException("no sound " + soundId + " on the disc");
        }
        onRealizeSuccess();
    }

    protected void doPrePrefetch() {
    }

    protected void doPrefetch(boolean doWait) throws PlayerActionException {
        manager.requestPlaybackRights(this);
        try {
            id = NativeHandler.getInstance().setSource(this, getMediaTime().getNanoseconds() / 1000000, sound[0],
                    false, (int) sound[1], (int) sound[2], null);
        } catch (PlayerActionException e) {
            manager.releasePlaybackRights(this);
            onPrefetchFailed(doWait);
            throw e;
        }
        onPrefetchSuccess(doWait);
    }

    protected void doStart() throws PlayerActionException {
        try {
            NativeHandler.getInstance().play(id, null);
        } catch (PlayerActionException e) {
            onStartFailed();
            throw e;
        }
        onStartSuccess();
    }

    protected void doStop(Callback callback) throws PlayerActionException {
        try {
            NativeHandler.getInstance().stop(id, null);
        } catch (PlayerActionException e) {
            onStopFailed();
            throw e;
        }
        onStopSuccess(callback);
    }

    protected void doDeallocate() throws PlayerActionException {
        try {
            NativeHandler.getInstance().release(id, null);
        } catch (PlayerActionException e) {
            onDeallocateFailed();
            throw e;
        }
        id = -1;
        onDeallocateSuccess(true);
    }

    protected void doPostDeallocate() {
        manager.releasePlaybackRights(this);
    }

    protected void doClose() {
        manager.unregisterPlayer(this);
    }

    protected float doSetRate(float rate, boolean restartClock) throws PlayerActionException {
        if (id < 0)
            rate = NativeHandler.getInstance().getClosestSupportedRate(rate);
        else
            rate = NativeHandler.getInstance().setRate(rate, id, null);
        onSetRateSuccess(rate, restartClock);
        return rate;
    }

    protected Time doSetMediaTime(Time time) throws PlayerActionException {
        if (id >= 0) {
            try {
                time = new Time(NativeHandler.getInstance().setMediaTime(time.getNanoseconds() / 1000000, id, null) * 1000000L);
            } catch (PlayerActionException e) {
                onSetTimeFailed();
                throw e;
            }
        }
        onSetTimeSuccess(time);
        return time;
    }

    protected void doResetClipScale() {
    }

    // Changes the firmware made itself, from NativeHandler

    void rateChangedByNative(float rate) {
        controllerRateChangedExternal(rate);
    }

    void stateChangedByNative(int change) {
        if (change == STARTED) {
            controllerStartedExternal();
        } else if (change == STOPPED) {
            controllerStoppedExternal(true);
        } else if (change == RELEASED) {
            id = -1;
            controllerDeallocatedExternal();
        }
    }

    /** The firmware player failed; closed on a thread of its own, as closing waits for events. */
    void closedByNative() {
        new Thread("SoundClose") {
            public void run() {
                close();
            }
        }.start();
    }

    void positionChangedByNative(long position) {
        controllerMediaTimeChangedExternal(new Time(position * 1000000L));
    }

    void endOfMediaFromNative() {
        endOfMediaReached();
    }

    public String toString() {
        return getClass().getName() + "[sound " + soundId + ", player " + id + "]";
    }

    /** The sound's duration (ms), sampling frequency and format (1 mono, 2 stereo); null if absent. */
    private static native long[] nGetSound(int soundId);
}

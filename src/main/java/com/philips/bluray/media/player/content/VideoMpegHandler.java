package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.video.mpeg.DataStarvedNativeEvent;
import com.philips.bluray.media.content.video.mpeg.DataStarvedNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.EndOfMediaNativeEvent;
import com.philips.bluray.media.content.video.mpeg.EndOfMediaNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.PlayerRateNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PlayerRateNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.PlayerStateNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PlayerStateNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.PositionChangedNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PositionChangedNativeEventListener;
import com.philips.bluray.media.support.player.Callback;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;
import com.philips.bluray.media.support.player.PlayerActionTimedOutException;
import com.philips.bluray.media.support.player.PlayerManager;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import java.io.IOException;
import java.util.EventObject;

import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * Plays a playlist on the firmware's video player. Each action sends one command and waits for
 * the firmware's answering event (state 1 after select, 3 after play, 2 after pause, 0 after
 * stop; a rate or position event after a rate or time change). Events nobody waits for are
 * changes the firmware made itself. The player gets the events only while it holds the
 * playback rights, from prefetch to deallocate.
 */
public class VideoMpegHandler extends Handler {
    private final String ENTNAME = getClass().getName();

    private static final int SELECT = 1, PLAY = 2, PAUSE = 3, STOP = 4, RATE = 5, SEEK = 6;
    private static final int NONE = 0, STATE = 1, RATE_EVENT = 2, POSITION = 3;

    private final PlayerManager manager = PlayerManagerFactory.getInstance().getVideoPlayerManager();
    private int playListId = -1;

    private final Object EVENTLOCK = new Object();
    private int waitingFor = NONE;
    private int waitingForState;
    private EventObject answer;

    private final Object eventListener = new EventListener();

    public void setSource(DataSource dataSource) throws IOException, IncompatibleSourceException {
        try {
            playListId = new BDLocator(dataSource.getLocator().toString()).getPlayListId();
        } catch (InvalidLocatorException e) {
            playListId = -1;
        }
        if (playListId < 0)
            throw new IncompatibleSourceException("not a playlist: " + dataSource.getLocator());
        super.setSource(dataSource);
        manager.registerPlayer(this);
    }

    /** The listener the player manager hooks to the native events while this player is active. */
    public Object getEventListener() {
        return eventListener;
    }

    /** Gives up the firmware's player: stops and deallocates. */
    public void release() {
        stop();
        deallocate();
    }

    protected void doRealize() {
        onRealizeSuccess();
    }

    protected void doPrePrefetch() {
    }

    protected void doPrefetch(boolean doWait) throws PlayerActionException {
        manager.requestPlaybackRights(this);
        try {
            command(SELECT, getMediaTime().getNanoseconds() / 1000000, getRate(), STATE, 1);
        } catch (PlayerActionException e) {
            manager.releasePlaybackRights(this);
            onPrefetchFailed(doWait);
            throw e;
        }
        onPrefetchSuccess(doWait);
    }

    protected void doStart() throws PlayerActionException {
        try {
            command(PLAY, 0, 0, STATE, 3);
        } catch (PlayerActionException e) {
            onStartFailed();
            throw e;
        }
        onStartSuccess();
    }

    protected void doStop(Callback callback) throws PlayerActionException {
        try {
            command(PAUSE, 0, 0, STATE, 2);
        } catch (PlayerActionException e) {
            onStopFailed();
            throw e;
        }
        onStopSuccess(callback);
    }

    protected void doDeallocate() throws PlayerActionException {
        try {
            command(STOP, 0, 0, STATE, 0);
        } catch (PlayerActionException e) {
            onDeallocateFailed();
            throw e;
        }
        onDeallocateSuccess(true);
    }

    protected void doPostDeallocate() {
        manager.releasePlaybackRights(this);
    }

    protected void doClose() {
        manager.unregisterPlayer(this);
    }

    protected float doSetRate(float rate, boolean restartClock) throws PlayerActionException {
        // Before prefetch the rate is kept and handed over with the playlist.
        if (getState() >= Prefetched)
            rate = ((PlayerRateNativeEvent) command(RATE, 0, rate, RATE_EVENT, 0)).getRate();
        onSetRateSuccess(rate, restartClock);
        return rate;
    }

    protected Time doSetMediaTime(Time time) throws PlayerActionException {
        if (getState() >= Prefetched) {
            try {
                long ms = time.getNanoseconds() / 1000000;
                time = new Time(((PositionChangedNativeEvent) command(SEEK, ms, 0, POSITION, 0)).getPosition() * 1000000L);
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

    public String toString() {
        return "VideoMpegHandler[playlist " + playListId + "]";
    }

    /**
     * Sends a command and waits for the event of the given kind (and state); a state 4 (error)
     * event fails the command.
     */
    private EventObject command(int cmd, long millis, float rate, int kind, int state) throws PlayerActionException {
        synchronized (EVENTLOCK) {
            answer = null;
            waitingFor = kind;
            waitingForState = state;
            try {
                int result = nCommand(cmd, playListId, millis, rate);
                if (result != 0)
                    throw new PlayerActionFailedException(result, "command " + cmd + " refused");
                long end = System.currentTimeMillis() + PLAY_TIMEOUT;
                for (long left = PLAY_TIMEOUT; answer == null && left > 0; left = end - System.currentTimeMillis()) {
                    EVENTLOCK.wait(left);
                }
            } catch (InterruptedException e) {
                Log.debug(ENTNAME, "command " + cmd + " interrupted");
            } finally {
                waitingFor = NONE;
            }
            if (answer == null)
                throw new PlayerActionTimedOutException("no answer to command " + cmd);
            if (answer instanceof PlayerStateNativeEvent && ((PlayerStateNativeEvent) answer).getState() == 4)
                throw new PlayerActionFailedException(4, "command " + cmd + " failed");
            return answer;
        }
    }

    /** Hands the event to a waiting command; false when none waits for it. */
    private boolean answer(int kind, EventObject event) {
        synchronized (EVENTLOCK) {
            if (waitingFor != kind)
                return false;
            if (kind == STATE) {
                int state = ((PlayerStateNativeEvent) event).getState();
                if (state != waitingForState && state != 4)
                    return false;
            }
            answer = event;
            EVENTLOCK.notifyAll();
            return true;
        }
    }

    private final class EventListener implements PlayerStateNativeEventListener, PlayerRateNativeEventListener,
            EndOfMediaNativeEventListener, DataStarvedNativeEventListener, PositionChangedNativeEventListener {

        public void stateChanged(PlayerStateNativeEvent event) {
            if (answer(STATE, event))
                return;
            Log.debug(ENTNAME, "unexpected " + event);
            if (event.getState() == 3)
                controllerStartedExternal();
            else if (event.getState() == 1 || event.getState() == 2)
                controllerStoppedExternal(true);
            else if (event.getState() == 0)
                controllerDeallocatedExternal();
        }

        public void rateChanged(PlayerRateNativeEvent event) {
            if (!answer(RATE_EVENT, event))
                controllerRateChangedExternal(event.getRate());
        }

        public void positionChanged(PositionChangedNativeEvent event) {
            if (!answer(POSITION, event))
                controllerMediaTimeChangedExternal(new Time(event.getPosition() * 1000000L));
        }

        public void endOfMedia(EndOfMediaNativeEvent event) {
            endOfMediaReached();
        }

        public void dataStarved(DataStarvedNativeEvent event) {
            VideoMpegHandler.this.dataStarved();
        }
    }

    /** Commands the firmware's video player; 0 when it takes the command. */
    private static native int nCommand(int cmd, int playListId, long millis, float rate);
}

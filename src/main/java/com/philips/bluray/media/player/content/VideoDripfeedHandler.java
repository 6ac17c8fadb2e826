package com.philips.bluray.media.player.content;

import com.philips.bluray.media.support.player.Callback;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;

import java.io.IOException;

import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;

import org.dvb.media.DripFeedDataSource;

/**
 * Shows the frames fed to a DripFeedDataSource: prefetch opens the firmware's drip-feed decoder,
 * start and stop switch its output, deallocate closes it. The firmware answers at once.
 */
public class VideoDripfeedHandler extends Handler {

    private static final int OPEN = 1, SHOW = 2, HIDE = 3, CLOSE = 4;

    public void setSource(DataSource dataSource) throws IOException, IncompatibleSourceException {
        if (!(dataSource instanceof DripFeedDataSource))
            throw new IncompatibleSourceException("not a drip-feed source: " + dataSource);
        super.setSource(dataSource);
    }

    private void command(int cmd) throws PlayerActionException {
        int result = nDripFeed(cmd);
        if (result != 0)
            throw new PlayerActionFailedException(result, "drip-feed command " + cmd + " refused");
    }

    protected void doRealize() {
        onRealizeSuccess();
    }

    protected void doPrePrefetch() {
    }

    protected void doPrefetch(boolean doWait) throws PlayerActionException {
        try {
            command(OPEN);
        } catch (PlayerActionException e) {
            onPrefetchFailed(doWait);
            throw e;
        }
        onPrefetchSuccess(doWait);
    }

    protected void doStart() throws PlayerActionException {
        try {
            command(SHOW);
        } catch (PlayerActionException e) {
            onStartFailed();
            throw e;
        }
        onStartSuccess();
    }

    protected void doStop(Callback callback) throws PlayerActionException {
        command(HIDE);
        onStopSuccess(callback);
    }

    protected void doDeallocate() throws PlayerActionException {
        command(CLOSE);
        onDeallocateSuccess(true);
    }

    protected void doPostDeallocate() {
    }

    protected void doClose() {
    }

    protected float doSetRate(float rate, boolean restartClock) {
        // Frames are shown as they are fed; the clock only keeps the rate.
        onSetRateSuccess(rate, restartClock);
        return rate;
    }

    protected Time doSetMediaTime(Time time) {
        onSetTimeSuccess(time);
        return time;
    }

    protected void doResetClipScale() {
    }

    private static native int nDripFeed(int cmd);
}

package org.dvb.media;

import java.io.IOException;

import javax.media.Time;
import javax.media.protocol.DataSource;

/**
 * A source an application feeds with MPEG I or P frames, one clip at a time, for a drip-feed
 * player to show.
 */
public class DripFeedDataSource extends DataSource {

    public DripFeedDataSource() {
    }

    /** Hands one clip to the firmware's drip-feed decoder. */
    public void feed(byte[] clip) {
        nFeed(clip);
    }

    public String getContentType() {
        return "video/dvb.mpeg.drip";
    }

    public void connect() throws IOException {
    }

    public void disconnect() {
    }

    public void start() throws IOException {
    }

    public void stop() throws IOException {
    }

    public Object getControl(String name) {
        return null;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    private static native void nFeed(byte[] clip);
}

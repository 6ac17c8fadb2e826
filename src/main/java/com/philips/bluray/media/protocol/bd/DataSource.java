package com.philips.bluray.media.protocol.bd;

import java.io.IOException;

import javax.media.Time;

/**
 * The source of a "bd" locator: "bd://SOUND:<hex id>" is an interactive sound (audio/pcm), any
 * other one a playlist of the disc (video/mpeg). The firmware reads the data itself.
 */
public class DataSource extends javax.media.protocol.DataSource {

    public static final String SOUND_PREFIX = "bd://SOUND:";

    private String contentType = null;

    public String getContentType() {
        return contentType;
    }

    public void connect() throws IOException {
        if (getLocator() == null)
            throw new IOException("no locator");
        contentType = getLocator().toString().startsWith(SOUND_PREFIX) ? "audio/pcm" : "video/mpeg";
    }

    public void disconnect() {
    }

    public void start() {
    }

    public void stop() {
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
}

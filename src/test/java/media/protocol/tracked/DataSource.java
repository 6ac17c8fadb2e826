package media.protocol.tracked;

import java.io.IOException;

import javax.media.Time;

/**
 * The source of a "tracked:" locator: it claims MPEG video and counts how many of its instances
 * are connected, so a test sees whether the Manager disconnects a source it gives up on.
 */
public class DataSource extends javax.media.protocol.DataSource {

    public static int connected = 0;

    public String getContentType() {
        return "video/mpeg";
    }

    public void connect() throws IOException {
        connected++;
    }

    public void disconnect() {
        connected--;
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

package media.protocol.tracked;

import java.io.IOException;

/**
 * The source of a "tracked:" locator: it claims MPEG video and counts how many of its instances
 * are connected, so a test sees whether the Manager disconnects a source it gives up on.
 */
public class DataSource extends com.philips.bluray.media.protocol.bd.DataSource {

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
}

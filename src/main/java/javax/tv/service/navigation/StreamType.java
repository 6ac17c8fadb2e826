/*
 * Typesafe constants for kinds of elementary streams; toString returns each constant's label, and
 * equality is identity because equals is not overridden.
 */
package javax.tv.service.navigation;

/**
 * The kind of an elementary stream.
 */
public class StreamType {

    public static final StreamType AUDIO = new StreamType("AUDIO");
    public static final StreamType VIDEO = new StreamType("VIDEO");
    public static final StreamType SUBTITLES = new StreamType("SUBTITLES");

    private String name;

    protected StreamType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}

package com.philips.bluray.media.content.video.mpeg;

import java.util.EventObject;

/**
 * The video player reached the end of its playlist.
 */
public class EndOfMediaNativeEvent extends EventObject {

    public EndOfMediaNativeEvent(Object source) {
        super(source);
    }

    public String toString() {
        return "EndOfMediaNativeEvent[]";
    }
}

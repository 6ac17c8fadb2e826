package com.philips.bluray.media.content.video.mpeg;

import java.util.EventObject;

/**
 * The video player ran out of data.
 */
public class DataStarvedNativeEvent extends EventObject {

    public DataStarvedNativeEvent(Object source) {
        super(source);
    }

    public String toString() {
        return "DataStarvedNativeEvent[]";
    }
}

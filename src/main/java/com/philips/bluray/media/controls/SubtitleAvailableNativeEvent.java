package com.philips.bluray.media.controls;

import java.util.EventObject;

/**
 * The firmware reports whether the playing stream carries subtitles.
 */
public class SubtitleAvailableNativeEvent extends EventObject {

    public SubtitleAvailableNativeEvent(Object source) {
        super(source);
    }
}

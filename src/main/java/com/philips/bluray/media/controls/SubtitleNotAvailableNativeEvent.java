package com.philips.bluray.media.controls;

import java.util.EventObject;

/**
 * The firmware reports whether the playing stream carries subtitles.
 */
public class SubtitleNotAvailableNativeEvent extends EventObject {

    public SubtitleNotAvailableNativeEvent(Object source) {
        super(source);
    }
}

package com.philips.bluray.media.util;

/**
 * Firmware calls that are not tied to one player.
 */
public class MediaNativeLayer {

    /** Asks the firmware to post a media time event with this id when the playlist reaches millis. */
    public static void registerMediaTimeEvent(int id, long millis) {
        nRegisterMediaTimeEvent(id, millis);
    }

    private static native void nRegisterMediaTimeEvent(int id, long millis);
}

package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import java.awt.Dimension;

import javax.tv.media.AWTVideoSizeControl;

/**
 * The size of the video the firmware decodes for the playlist.
 */
public class AWTVideoSizeControlImpl extends GenericControl implements AWTVideoSizeControl {

    public AWTVideoSizeControlImpl(Handler handler) {
        super(handler);
    }

    public Dimension getSourceVideoSize() {
        int size = nGetSourceVideoSize();
        return size == 0 ? null : new Dimension(size >>> 16, size & 0xFFFF);
    }

    /** width << 16 | height, or 0 when no video is decoded. */
    private static native int nGetSourceVideoSize();
}

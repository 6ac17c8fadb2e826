package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import java.awt.Dimension;

import javax.tv.media.AWTVideoSizeControl;

/**
 * Drip-fed frames carry no size the stack reads, so it is not known.
 */
public class DripFeedAWTVideoSizeControlImpl extends GenericControl implements AWTVideoSizeControl {

    public DripFeedAWTVideoSizeControlImpl(Handler handler) {
        super(handler);
    }

    public Dimension getSourceVideoSize() {
        return null;
    }
}

/*
 * Video format control that adds nothing of its own; it only hands the player handler to
 * GenericControl.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.dvb.media.VideoFormatControl;

public class VideoFormatControlImpl extends GenericControl implements VideoFormatControl {

    public VideoFormatControlImpl(Handler handler) {
        super(handler);
    }
}

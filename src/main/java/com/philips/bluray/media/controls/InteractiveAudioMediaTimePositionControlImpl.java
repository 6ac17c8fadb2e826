package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

/**
 * The media time position of a sound player.
 */
public class InteractiveAudioMediaTimePositionControlImpl extends MediaTimePositionControlImpl {

    public InteractiveAudioMediaTimePositionControlImpl(Handler handler) {
        super(handler);
    }
}

/*
 * Gain control for one sound player. getTarget casts its handler to the pcm Handler, so another
 * handler type throws ClassCastException; a player with id 7 gives "sound 7".
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

/**
 * The gain of one sound player.
 */
public class InteractiveAudioGainControlImpl extends GainControlImpl {

    public InteractiveAudioGainControlImpl(Handler handler) {
        super(handler);
    }

    protected String getTarget() {
        return "sound " + ((com.philips.bluray.media.content.audio.pcm.Handler) getController()).getId();
    }
}

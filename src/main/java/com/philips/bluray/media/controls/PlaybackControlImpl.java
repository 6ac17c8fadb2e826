/*
 * PlaybackControl for one player, built on GenericControl. It declares only the constructor that
 * binds the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PlaybackControl;

public class PlaybackControlImpl extends GenericControl implements PlaybackControl {

    public PlaybackControlImpl(Handler handler) {
        super(handler);
    }
}

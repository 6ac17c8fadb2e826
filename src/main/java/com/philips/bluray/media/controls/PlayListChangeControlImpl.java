/*
 * PlayListChangeControl for one player, built on GenericControl. It declares nothing beyond the
 * constructor that binds the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PlayListChangeControl;

public class PlayListChangeControlImpl extends GenericControl implements PlayListChangeControl {

    public PlayListChangeControlImpl(Handler handler) {
        super(handler);
    }
}

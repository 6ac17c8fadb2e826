/*
 * BackgroundVideoPresentationControl for a playlist player, built on GenericControl. It declares
 * nothing beyond the constructor that binds the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.dvb.media.BackgroundVideoPresentationControl;

public class BackgroundVideoPresentationControlImpl extends GenericControl implements BackgroundVideoPresentationControl {

    public BackgroundVideoPresentationControlImpl(Handler handler) {
        super(handler);
    }
}

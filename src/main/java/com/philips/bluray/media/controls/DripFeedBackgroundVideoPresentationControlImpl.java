/*
 * BackgroundVideoPresentationControl for a drip-feed player, built on GenericControl. It declares
 * nothing beyond the constructor that binds the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.dvb.media.BackgroundVideoPresentationControl;

public class DripFeedBackgroundVideoPresentationControlImpl extends GenericControl implements BackgroundVideoPresentationControl {

    public DripFeedBackgroundVideoPresentationControlImpl(Handler handler) {
        super(handler);
    }
}

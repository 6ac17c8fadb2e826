/*
 * DVBMediaSelectControl for one player, built on GenericControl. It declares nothing beyond the
 * constructor that binds the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.dvb.media.DVBMediaSelectControl;

public class DVBMediaSelectControlImpl extends GenericControl implements DVBMediaSelectControl {

    public DVBMediaSelectControlImpl(Handler handler) {
        super(handler);
    }
}

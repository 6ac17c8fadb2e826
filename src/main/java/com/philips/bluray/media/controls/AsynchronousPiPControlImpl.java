/*
 * AsynchronousPiPControl for one player, built on GenericControl. It declares nothing beyond the
 * constructor that binds the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.AsynchronousPiPControl;

public class AsynchronousPiPControlImpl extends GenericControl implements AsynchronousPiPControl {

    public AsynchronousPiPControlImpl(Handler handler) {
        super(handler);
    }
}

/*
 * PiPControl for one player, built on GenericControl. It declares only the constructor that binds
 * the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PiPControl;

public class PiPControlImpl extends GenericControl implements PiPControl {

    public PiPControlImpl(Handler handler) {
        super(handler);
    }
}

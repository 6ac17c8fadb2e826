/*
 * AngleControl for one player, built on GenericControl. It declares nothing beyond the constructor
 * that binds the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.AngleControl;

public class AngleControlImpl extends GenericControl implements AngleControl {

    public AngleControlImpl(Handler handler) {
        super(handler);
    }
}

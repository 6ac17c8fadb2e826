/*
 * User-operation mask table control that adds nothing of its own; it only hands the player handler
 * to GenericControl.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.UOMaskTableControl;

public class UOMaskTableControlImpl extends GenericControl implements UOMaskTableControl {

    public UOMaskTableControlImpl(Handler handler) {
        super(handler);
    }
}

/*
 * Primary audio gain control: all behaviour comes from GainControlImpl, and this class only fixes
 * the target name.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PrimaryGainControl;

public class PrimaryGainControlImpl extends GainControlImpl implements PrimaryGainControl {

    public PrimaryGainControlImpl(Handler handler) {
        super(handler);
    }

    /**
     * The target name that GainControlImpl receives for the primary mix.
     */
    protected String getTarget() {
        return "primary";
    }
}

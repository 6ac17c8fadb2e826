/*
 * Secondary audio gain control: all behaviour comes from GainControlImpl, and this class only
 * fixes the target name.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.SecondaryGainControl;

public class SecondaryGainControlImpl extends GainControlImpl implements SecondaryGainControl {

    public SecondaryGainControlImpl(Handler handler) {
        super(handler);
    }

    /**
     * The target name that GainControlImpl receives for the secondary mix.
     */
    protected String getTarget() {
        return "secondary";
    }
}

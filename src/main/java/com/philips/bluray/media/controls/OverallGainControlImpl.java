/*
 * Gain control whose getTarget is always "overall", so its level and mute go to the overall mixer
 * input.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.OverallGainControl;

public class OverallGainControlImpl extends GainControlImpl implements OverallGainControl {

    public OverallGainControlImpl(Handler handler) {
        super(handler);
    }

    protected String getTarget() {
        return "overall";
    }
}

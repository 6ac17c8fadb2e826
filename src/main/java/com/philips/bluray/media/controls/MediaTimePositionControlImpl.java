/*
 * Adapts the DAVIC MediaTimePositionControl to the player's Handler. Setting the position
 * delegates to the Handler's setMediaTimePosition and returns its result, and reading it returns
 * the Handler's getMediaTime.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import javax.media.Time;

import org.davic.media.MediaPresentation;
import org.davic.media.MediaTimePositionControl;

/**
 * Sets the media time of the player, also while it is started.
 */
public class MediaTimePositionControlImpl extends GenericControl implements MediaTimePositionControl {

    public MediaTimePositionControlImpl(Handler handler) {
        super(handler);
    }

    public Time setMediaTimePosition(Time mediaTime, MediaPresentation presentation) {
        // The MediaPresentation argument is not used; only the time reaches the handler.
        return getController().setMediaTimePosition(mediaTime);
    }

    public Time getMediaTimePosition() {
        return getController().getMediaTime();
    }
}

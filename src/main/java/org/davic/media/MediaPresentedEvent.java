package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * The player has started to present media.
 */
public class MediaPresentedEvent extends ControllerEvent {

    public MediaPresentedEvent(Controller source) {
        super(source);
    }
}

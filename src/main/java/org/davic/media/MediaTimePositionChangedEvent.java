/*
 * A RestartingEvent subtype that passes the previous, current and target controller states and the
 * new media time straight to its JMF superclass, adding nothing of its own.
 */
package org.davic.media;

import javax.media.Controller;
import javax.media.RestartingEvent;
import javax.media.Time;

/**
 * The media time was set through a MediaTimePositionControl.
 */
public class MediaTimePositionChangedEvent extends RestartingEvent {

    public MediaTimePositionChangedEvent(Controller source, int previous, int current, int target, Time mediaTime) {
        super(source, previous, current, target, mediaTime);
    }
}

/*
 * Moves the media time, with a MediaPresentation saying what it applies to, and reads it back.
 */
package org.davic.media;

import javax.media.Control;
import javax.media.Time;

public interface MediaTimePositionControl extends Control {

    Time setMediaTimePosition(Time mediaTime, MediaPresentation presentation);

    Time getMediaTimePosition();
}

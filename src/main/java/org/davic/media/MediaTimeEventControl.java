/*
 * Asks for a callback at a media time in nanoseconds, optionally tagged with an id.
 */
package org.davic.media;

import javax.media.Control;

public interface MediaTimeEventControl extends Control {

    void notifyWhen(MediaTimeEventListener listener, long nanos);

    void notifyWhen(MediaTimeEventListener listener, long nanos, int id);
}

/*
 * Callback invoked with a MediaTimeEvent once the requested time is reached.
 */
package org.davic.media;

import java.util.EventListener;

public interface MediaTimeEventListener extends EventListener {

    void receiveMediaTimeEvent(MediaTimeEvent event);
}

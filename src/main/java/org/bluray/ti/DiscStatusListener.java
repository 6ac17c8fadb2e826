/*
 * Callback for disc status events, whose subclass tells insertion from ejection.
 */
package org.bluray.ti;

import java.util.EventListener;

public interface DiscStatusListener extends EventListener {
    void receiveDiscStatusEvent(DiscStatusEvent event);
}

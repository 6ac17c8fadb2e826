/*
 * Implemented by receivers of the blit-performed events of BlitPerformedListenerManagerFactory.
 */
package com.philips.bluray.ui;

import java.util.EventListener;

public interface BlitPerformedNativeEventListener extends EventListener {
    void blitPerformed(BlitPerformedNativeEvent e);
}

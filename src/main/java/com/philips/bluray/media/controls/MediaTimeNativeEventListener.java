/*
 * Callback interface receiving reached media-time markers through receiveMediaTimeEvent.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

public interface MediaTimeNativeEventListener extends EventListener {

    void receiveMediaTimeEvent(MediaTimeNativeEvent event);
}

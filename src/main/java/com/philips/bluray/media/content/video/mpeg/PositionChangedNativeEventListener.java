/*
 * Callback interface receiving the video player's new media time through positionChanged.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

public interface PositionChangedNativeEventListener extends EventListener {

    void positionChanged(PositionChangedNativeEvent event);
}

/*
 * Callback interface receiving the video player's state changes through stateChanged.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

public interface PlayerStateNativeEventListener extends EventListener {

    void stateChanged(PlayerStateNativeEvent event);
}

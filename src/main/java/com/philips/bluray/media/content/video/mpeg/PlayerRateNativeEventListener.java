/*
 * Callback interface receiving the video player's rate changes through rateChanged.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

public interface PlayerRateNativeEventListener extends EventListener {

    void rateChanged(PlayerRateNativeEvent event);
}

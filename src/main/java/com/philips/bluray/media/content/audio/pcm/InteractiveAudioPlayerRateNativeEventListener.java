/*
 * Callback type for the rate-change events that the rate factory posts.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventListener;

public interface InteractiveAudioPlayerRateNativeEventListener extends EventListener {

    void rateChanged(InteractiveAudioPlayerRateNativeEvent event);
}

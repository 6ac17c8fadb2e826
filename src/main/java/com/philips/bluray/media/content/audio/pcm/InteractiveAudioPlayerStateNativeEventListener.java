/*
 * Callback interface whose stateChanged receives a sound player's state change event.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventListener;

public interface InteractiveAudioPlayerStateNativeEventListener extends EventListener {

    void stateChanged(InteractiveAudioPlayerStateNativeEvent event);
}

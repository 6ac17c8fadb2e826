/*
 * Callback interface whose positionChanged receives a sound player's new media time.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventListener;

public interface InteractiveAudioPositionChangedNativeEventListener extends EventListener {

    void positionChanged(InteractiveAudioPositionChangedNativeEvent event);
}

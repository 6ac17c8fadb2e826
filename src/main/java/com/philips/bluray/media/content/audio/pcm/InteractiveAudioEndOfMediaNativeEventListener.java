/*
 * Callback type for the end-of-media events that the end-of-media factory posts.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventListener;

public interface InteractiveAudioEndOfMediaNativeEventListener extends EventListener {

    void endOfMedia(InteractiveAudioEndOfMediaNativeEvent event);
}

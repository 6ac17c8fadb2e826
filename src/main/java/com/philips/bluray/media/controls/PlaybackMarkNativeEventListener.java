/*
 * Callback interface receiving reached playback marks through markReached.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

public interface PlaybackMarkNativeEventListener extends EventListener {

	void markReached(PlaybackMarkNativeEvent event);
}

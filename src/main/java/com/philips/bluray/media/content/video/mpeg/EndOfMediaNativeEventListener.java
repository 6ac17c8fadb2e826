/*
 * Callback interface receiving the video player's end-of-media events through endOfMedia.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

public interface EndOfMediaNativeEventListener extends EventListener {

    void endOfMedia(EndOfMediaNativeEvent event);
}

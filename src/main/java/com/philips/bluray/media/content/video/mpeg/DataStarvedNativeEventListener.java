/*
 * Callback interface receiving the video player's data-starved events through dataStarved.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventListener;

public interface DataStarvedNativeEventListener extends EventListener {

    void dataStarved(DataStarvedNativeEvent event);
}

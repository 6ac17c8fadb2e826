/*
 * Receives subtitle availability; transmitEvent calls exactly one of these two methods per event.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

public interface SubtitleAvailableNativeEventListener extends EventListener {

    void subtitleAvailable(SubtitleAvailableNativeEvent event);

    void subtitleNotAvailable(SubtitleNotAvailableNativeEvent event);
}

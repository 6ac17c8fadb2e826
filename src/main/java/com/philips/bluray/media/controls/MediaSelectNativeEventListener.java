/*
 * Callback interface receiving stream selection changes through mediaChange.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

public interface MediaSelectNativeEventListener extends EventListener {

    void mediaChange(MediaSelectNativeEvent event);
}

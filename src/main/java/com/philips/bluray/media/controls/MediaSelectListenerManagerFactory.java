/*
 * Singleton relaying the firmware's media-select event. postEvent wraps the stream type number and
 * the selected flag in a MediaSelectNativeEvent, with this factory as its source, and hands it to
 * the inherited listener manager. transmitEvent casts the listener and the event and calls
 * mediaChange; a listener of another type throws ClassCastException. getInstance is synchronized
 * against concurrent first calls.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_mediaSelect" event (streamNumber state) and the manager of its listeners.
 */
public class MediaSelectListenerManagerFactory extends MediaNativeEventFactory {

    private static MediaSelectListenerManagerFactory instance;

    private MediaSelectListenerManagerFactory() {
    }

    public static synchronized MediaSelectListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new MediaSelectListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_mediaSelect";
    }

    public void postEvent(int streamNumber, boolean state) {
        getListenerManager().dispatchEvent(new MediaSelectNativeEvent(this, streamNumber, state));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        ((MediaSelectNativeEventListener) listener).mediaChange((MediaSelectNativeEvent) event);
    }
}

/*
 * Singleton relaying the firmware's media-time event. postEvent wraps the registration id and the
 * reached time in a MediaTimeNativeEvent, with this factory as its source, and hands it to the
 * inherited listener manager. transmitEvent casts the listener and the event and calls
 * receiveMediaTimeEvent; a listener of another type throws ClassCastException. getInstance is
 * synchronized.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_mediaTime" event (id eventTime) and the manager of its listeners.
 */
public class MediaTimeListenerManagerFactory extends MediaNativeEventFactory {

    private static MediaTimeListenerManagerFactory instance;

    private MediaTimeListenerManagerFactory() {
    }

    public static synchronized MediaTimeListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new MediaTimeListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_mediaTime";
    }

    public void postEvent(int id, long eventTime) {
        getListenerManager().dispatchEvent(new MediaTimeNativeEvent(this, id, eventTime));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        ((MediaTimeNativeEventListener) listener).receiveMediaTimeEvent((MediaTimeNativeEvent) event);
    }
}

/*
 * Singleton relaying the firmware's end-of-media signal. postEvent takes no arguments; it wraps a
 * new EndOfMediaNativeEvent, with this factory as its source, and hands it to the inherited
 * listener manager. transmitEvent casts both arguments and calls endOfMedia on one listener.
 * getInstance is synchronized, so concurrent first calls share one instance.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_endOfMedia" event (no arguments) and the manager of its listeners.
 */
public class EndOfMediaListenerManagerFactory extends MediaNativeEventFactory {

    private static EndOfMediaListenerManagerFactory instance;

    private EndOfMediaListenerManagerFactory() {
    }

    public static synchronized EndOfMediaListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new EndOfMediaListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_endOfMedia";
    }

    public void postEvent() {
        getListenerManager().dispatchEvent(new EndOfMediaNativeEvent(this));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        ((EndOfMediaNativeEventListener) listener).endOfMedia((EndOfMediaNativeEvent) event);
    }
}

/*
 * Singleton relaying the firmware's position-changed event. postEvent wraps the long media time in
 * a PositionChangedNativeEvent, with this factory as its source, and hands it to the inherited
 * listener manager. transmitEvent casts the listener and the event and calls positionChanged; a
 * listener of another type throws ClassCastException. getInstance is synchronized, so concurrent
 * first calls still yield one instance.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_positionChanged" event (position) and the manager of its listeners.
 */
public class PositionChangedListenerManagerFactory extends MediaNativeEventFactory {

    private static PositionChangedListenerManagerFactory instance;

    private PositionChangedListenerManagerFactory() {
    }

    public static synchronized PositionChangedListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new PositionChangedListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_positionChanged";
    }

    public void postEvent(long position) {
        getListenerManager().dispatchEvent(new PositionChangedNativeEvent(this, position));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        ((PositionChangedNativeEventListener) listener).positionChanged((PositionChangedNativeEvent) event);
    }
}

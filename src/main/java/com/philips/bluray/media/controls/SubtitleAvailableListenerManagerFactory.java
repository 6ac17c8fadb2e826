/*
 * Turns the firmware's subtitle availability report into Java events. postEvent wraps the boolean
 * flag in one of two event classes and dispatches it through the inherited listener manager.
 * transmitEvent then routes each event to the matching method of a
 * SubtitleAvailableNativeEventListener.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_subtitleAvailable" event (available) and the manager of its
 * listeners.
 */
public class SubtitleAvailableListenerManagerFactory extends MediaNativeEventFactory {

    private static SubtitleAvailableListenerManagerFactory instance;

    private SubtitleAvailableListenerManagerFactory() {
    }

    /**
     * Creates the single instance lazily, and synchronized so that two first callers can't create
     * two instances.
     */
    public static synchronized SubtitleAvailableListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new SubtitleAvailableListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_subtitleAvailable";
    }

    public void postEvent(boolean available) {
        // The cast to EventObject lets the conditional expression mix the two unrelated event
        // classes.
        getListenerManager().dispatchEvent(available ? (EventObject) new SubtitleAvailableNativeEvent(this)
                : new SubtitleNotAvailableNativeEvent(this));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        // Every event that isn't a SubtitleAvailableNativeEvent is cast and handled as
        // not-available. Listeners must implement SubtitleAvailableNativeEventListener, or the
        // cast fails.
        if (event instanceof SubtitleAvailableNativeEvent)
            ((SubtitleAvailableNativeEventListener) listener).subtitleAvailable((SubtitleAvailableNativeEvent) event);
        else
            ((SubtitleAvailableNativeEventListener) listener).subtitleNotAvailable((SubtitleNotAvailableNativeEvent) event);
    }
}

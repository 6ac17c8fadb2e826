/*
 * Singleton that turns the firmware's sound-position event into
 * InteractiveAudioPositionChangedNativeEvent objects. postEvent wraps the player id and position,
 * with this factory as the event source, and hands the event to the inherited listener manager.
 * transmitEvent delivers one event to one listener by calling positionChanged. getInstance is
 * synchronized, so concurrent first calls still create only one instance.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_soundPosition" event (id position) and the manager of its listeners.
 */
public class InteractiveAudioPositionChangedListenerManagerFactory extends MediaNativeEventFactory {

    private static InteractiveAudioPositionChangedListenerManagerFactory instance;

    private InteractiveAudioPositionChangedListenerManagerFactory() {
    }

    public static synchronized InteractiveAudioPositionChangedListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new InteractiveAudioPositionChangedListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_soundPosition";
    }

    public void postEvent(int id, long position) {
        getListenerManager().dispatchEvent(new InteractiveAudioPositionChangedNativeEvent(this, id, position));
    }

    /**
     * Both arguments are cast, so a listener of another interface or an event of another class
     * throws ClassCastException.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((InteractiveAudioPositionChangedNativeEventListener) listener).positionChanged((InteractiveAudioPositionChangedNativeEvent) event);
    }
}

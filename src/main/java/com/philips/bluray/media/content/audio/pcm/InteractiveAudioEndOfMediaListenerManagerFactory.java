/*
 * Singleton bridge for the firmware's sound end-of-media event. postEvent wraps a player id in an
 * InteractiveAudioEndOfMediaNativeEvent and dispatches it through the inherited listener manager,
 * and transmitEvent delivers that event to one InteractiveAudioEndOfMediaNativeEventListener.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_soundEndOfMedia" event (id) and the manager of its listeners.
 */
public class InteractiveAudioEndOfMediaListenerManagerFactory extends MediaNativeEventFactory {

    private static InteractiveAudioEndOfMediaListenerManagerFactory instance;

    private InteractiveAudioEndOfMediaListenerManagerFactory() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized InteractiveAudioEndOfMediaListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new InteractiveAudioEndOfMediaListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_soundEndOfMedia";
    }

    public void postEvent(int id) {
        getListenerManager().dispatchEvent(new InteractiveAudioEndOfMediaNativeEvent(this, id));
    }

    /**
     * Both casts throw ClassCastException for a listener or event of any other type.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((InteractiveAudioEndOfMediaNativeEventListener) listener).endOfMedia((InteractiveAudioEndOfMediaNativeEvent) event);
    }
}

/*
 * Singleton bridge for the firmware's sound rate event. postEvent packs a player id and its new
 * rate into an InteractiveAudioPlayerRateNativeEvent and dispatches it through the inherited
 * listener manager, and transmitEvent delivers that event to one
 * InteractiveAudioPlayerRateNativeEventListener.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_soundRate" event (id rate) and the manager of its listeners.
 */
public class InteractiveAudioPlayerRateListenerManagerFactory extends MediaNativeEventFactory {

    private static InteractiveAudioPlayerRateListenerManagerFactory instance;

    private InteractiveAudioPlayerRateListenerManagerFactory() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized InteractiveAudioPlayerRateListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new InteractiveAudioPlayerRateListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_soundRate";
    }

    public void postEvent(int id, float rate) {
        getListenerManager().dispatchEvent(new InteractiveAudioPlayerRateNativeEvent(this, id, rate));
    }

    /**
     * A listener of another type fails here with ClassCastException.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((InteractiveAudioPlayerRateNativeEventListener) listener).rateChanged((InteractiveAudioPlayerRateNativeEvent) event);
    }
}

/*
 * Singleton bridge for the firmware's sound state event. postEvent packs a player id and a state
 * code into an InteractiveAudioPlayerStateNativeEvent and dispatches it through the inherited
 * listener manager, and transmitEvent delivers that event to one
 * InteractiveAudioPlayerStateNativeEventListener.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_soundState" event (id state) and the manager of its listeners.
 */
public class InteractiveAudioPlayerStateListenerManagerFactory extends MediaNativeEventFactory {

    private static InteractiveAudioPlayerStateListenerManagerFactory instance;

    private InteractiveAudioPlayerStateListenerManagerFactory() {
    }

    /**
     * Synchronized, so two threads that both call it first still get one instance.
     */
    public static synchronized InteractiveAudioPlayerStateListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new InteractiveAudioPlayerStateListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_soundState";
    }

    public void postEvent(int id, int state) {
        getListenerManager().dispatchEvent(new InteractiveAudioPlayerStateNativeEvent(this, id, state));
    }

    /**
     * Both casts throw ClassCastException for a listener or event of another type.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((InteractiveAudioPlayerStateNativeEventListener) listener).stateChanged((InteractiveAudioPlayerStateNativeEvent) event);
    }
}

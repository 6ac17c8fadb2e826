/*
 * Singleton relaying the firmware's player-state event. postEvent wraps the int state code in a
 * PlayerStateNativeEvent, with this factory as its source, and hands it to the inherited listener
 * manager. transmitEvent casts the listener and the event and calls stateChanged; a listener of
 * another type throws ClassCastException. getInstance is synchronized against concurrent first
 * calls.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_playerState" event (state) and the manager of its listeners.
 */
public class PlayerStateListenerManagerFactory extends MediaNativeEventFactory {

    private static PlayerStateListenerManagerFactory instance;

    private PlayerStateListenerManagerFactory() {
    }

    public static synchronized PlayerStateListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new PlayerStateListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_playerState";
    }

    public void postEvent(int state) {
        getListenerManager().dispatchEvent(new PlayerStateNativeEvent(this, state));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        ((PlayerStateNativeEventListener) listener).stateChanged((PlayerStateNativeEvent) event);
    }
}

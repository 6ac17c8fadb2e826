/*
 * Singleton relaying the firmware's player-rate event. postEvent wraps the float rate in a
 * PlayerRateNativeEvent, with this factory as its source, and hands it to the inherited listener
 * manager. transmitEvent casts the listener and the event and calls rateChanged; a listener of
 * another type makes that cast throw ClassCastException. getInstance is synchronized against
 * concurrent first calls.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_playerRate" event (rate) and the manager of its listeners.
 */
public class PlayerRateListenerManagerFactory extends MediaNativeEventFactory {

    private static PlayerRateListenerManagerFactory instance;

    private PlayerRateListenerManagerFactory() {
    }

    public static synchronized PlayerRateListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new PlayerRateListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_playerRate";
    }

    public void postEvent(float rate) {
        getListenerManager().dispatchEvent(new PlayerRateNativeEvent(this, rate));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        ((PlayerRateNativeEventListener) listener).rateChanged((PlayerRateNativeEvent) event);
    }
}

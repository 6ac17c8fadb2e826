/*
 * Singleton that carries the firmware's data-starved signal to listeners. postEvent takes no
 * arguments; it builds a DataStarvedNativeEvent with this factory as its source and passes it to
 * the inherited listener manager. transmitEvent casts the listener and the event and calls
 * dataStarved. The synchronized getInstance keeps concurrent first calls from creating two
 * instances.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.media.util.MediaNativeEventFactory;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Handler of the firmware's "media_dataStarved" event (no arguments) and the manager of its listeners.
 */
public class DataStarvedListenerManagerFactory extends MediaNativeEventFactory {

    private static DataStarvedListenerManagerFactory instance;

    private DataStarvedListenerManagerFactory() {
    }

    public static synchronized DataStarvedListenerManagerFactory getInstance() {
        if (instance == null)
            instance = new DataStarvedListenerManagerFactory();
        return instance;
    }

    protected String getNativeEventName() {
        return "media_dataStarved";
    }

    public void postEvent() {
        getListenerManager().dispatchEvent(new DataStarvedNativeEvent(this));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        ((DataStarvedNativeEventListener) listener).dataStarved((DataStarvedNativeEvent) event);
    }
}

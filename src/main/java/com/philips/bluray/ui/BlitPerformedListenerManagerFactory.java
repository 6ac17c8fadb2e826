package com.philips.bluray.ui;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.PlainListenerManager;
import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the listeners for the firmware's blit-performed event ("ui_blitPerformed faaContext
 * bufferIndex"), which is enabled when the factory is first used. Listeners are called on the
 * firmware's thread.
 */
public final class BlitPerformedListenerManagerFactory extends NativeEventHandler implements ListenerAdapter {
    public static final String EVENT_NAME = "ui_blitPerformed";

    private static BlitPerformedListenerManagerFactory instance;

    private BlitPerformedListenerManagerFactory() {
        setListenerManager(new PlainListenerManager(this));
    }

    public static synchronized BlitPerformedListenerManagerFactory getInstance() {
        if (instance == null) {
            instance = new BlitPerformedListenerManagerFactory();
            instance.enableEvent();
        }
        return instance;
    }

    protected String getNativeEventName() {
        return EVENT_NAME;
    }

    /** Called by the firmware when a buffer of an animation was shown. */
    public void postEvent(long faaContext, int bufferIndex) {
        getListenerManager().dispatchEvent(new BlitPerformedNativeEvent(this, faaContext, bufferIndex));
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        ((BlitPerformedNativeEventListener) listener).blitPerformed((BlitPerformedNativeEvent) event);
    }
}

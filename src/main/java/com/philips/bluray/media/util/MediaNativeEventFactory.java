package com.philips.bluray.media.util;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.PlainListenerManager;
import com.philips.util.nativeevents.NativeEventHandler;

/**
 * Base of the media listener-manager factories: each is the handler of one native event, which
 * its postEvent turns into an event for the listeners of its manager, on the firmware's thread.
 */
public abstract class MediaNativeEventFactory extends NativeEventHandler implements ListenerAdapter {

    protected MediaNativeEventFactory() {
        setListenerManager(new PlainListenerManager(this));
        enableEvent();
    }
}

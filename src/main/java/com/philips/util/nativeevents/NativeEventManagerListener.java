package com.philips.util.nativeevents;

import java.util.EventListener;

/**
 * Told when the {@link NativeEventManager} has been initialized.
 */
public interface NativeEventManagerListener extends EventListener {

    void nativeEventManagerInitialized();
}

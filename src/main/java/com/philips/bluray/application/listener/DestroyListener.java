package com.philips.bluray.application.listener;

import java.util.EventListener;

/**
 * Told when an application is destroyed, so that what it left behind can go.
 */
public interface DestroyListener extends EventListener {

    void destroy(ApplicationDestroyedEvent event);
}

package com.philips.bluray.application.listener;

import java.util.EventObject;

/**
 * An application was destroyed; its class loader identifies what belonged to it.
 */
public class ApplicationDestroyedEvent extends EventObject {

    public ApplicationDestroyedEvent(ClassLoader classLoader) {
        super(classLoader);
    }

    public ClassLoader getClassLoader() {
        return (ClassLoader) getSource();
    }
}

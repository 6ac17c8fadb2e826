package com.philips.bluray.application.listener;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

/**
 * Tells the registered {@link DestroyListener}s when an application is destroyed. All methods
 * lock the class, which callers also lock before their own listener lists.
 */
public final class DestroyListenerManager {

    private static final List listeners = new ArrayList();

    private DestroyListenerManager() {
    }

    public static synchronized void addListener(DestroyListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static synchronized void removeListener(DestroyListener listener) {
        listeners.remove(listener);
    }

    /** Answers whether the listener's class was loaded by the destroyed application's loader. */
    public static boolean hasReference(EventListener listener, ApplicationDestroyedEvent event) {
        for (ClassLoader l = listener.getClass().getClassLoader(); l != null; l = l.getParent())
            if (l == event.getClassLoader())
                return true;
        return false;
    }

    /** Tells every listener that the application of this class loader is destroyed. */
    public static synchronized void destroy(ClassLoader classLoader) {
        ApplicationDestroyedEvent event = new ApplicationDestroyedEvent(classLoader);
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext(); )
            ((DestroyListener) it.next()).destroy(event);
    }
}

package com.philips.util.nativeevents;

import com.philips.util.listener.ListenerManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Event names are unique across all instances of every subclass, enforced when each handler is
 * constructed.
 */
public abstract class NativeEventHandler {
    /**
     * The names of the registered NativeEvents.
     */
    private static final List nativeEventNames = new ArrayList();

    /**
     * The listener manager where listeners can subscribe for the event.
     */
    private ListenerManager listenerManager = null;

    /**
     * Returns the name of this <code>NativeEvent</code>. The name of every
     * registered <code>NativeEvent</code> has to be unique.
     */
    private String getNativeEventNameFromSubClass() {
        return getNativeEventName();
    }

    /**
     * Protected constructor so only subclasses of <code>NativeEventHandler</code>
     * can create an instance of this class.
     */
    protected NativeEventHandler()
            throws IllegalStateException {
        // This calls the subclass's getNativeEventName before the subclass constructor body runs.
        // The name must not depend on fields set there, because they still hold default values. A
        // null name skips the uniqueness check.
        String name = getNativeEventNameFromSubClass();

        if (name != null) {
            synchronized (nativeEventNames) {
                // Names are removed only by destroy(), so a second handler with a used name fails
                // even after the first is discarded.
                if (nativeEventNames.contains(name)) {
                    throw new IllegalStateException("A NativeEventHandler with the same event name '" + name +
                            "' has already been registered");
                } else
                    nativeEventNames.add(name);
            }
        }
    }

    /**
     * Register for this event.
     */
    public void enableEvent() {
        // Uses the first public method named postEvent, inherited ones included. If there is none,
        // nothing is registered and no error is raised.
        Method[] methods = getClass().getMethods();

        for (int i = 0; i < methods.length; i++) {
            if ("postEvent".equals(methods[i].getName())) {
                nativeEnableEvent(getNativeEventName(), this, methods[i]);
                return;
            }
        }
    }

    /**
     * Register the given NativeEventHandler for the event corresponding to the
     * registered event name.
     */
    public static void enableEvent(String eventName, Object nativeEventHandler) {
        // Works for any object and performs no event-name uniqueness check.
        Method[] methods = nativeEventHandler.getClass().getMethods();

        for (int i = 0; i < methods.length; i++) {
            if ("postEvent".equals(methods[i].getName())) {
                nativeEnableEvent(eventName, nativeEventHandler, methods[i]);
                return;
            }
        }
    }

    /**
     * Unregister the <code>NativeEventHandler</code> from the event
     * corresponding to the name returned from {@link #getNativeEventName()}.
     */
    public void disableEvent() {
        nativeDisableEvent(getNativeEventName());
    }

    public static void disableEvent(String eventName) {
        nativeDisableEvent(eventName);
    }

    /**
     * Set a ListenerManager that is responsible for keeping track of listeners.
     */
    public void setListenerManager(ListenerManager manager) {
        listenerManager = manager;
    }

    /**
     * Get the ListenerManager.
     */
    public ListenerManager getListenerManager() {
        return listenerManager;
    }

    /**
     * Only clears the used-name list so names can be reused. It does not disable any native event.
     */
    public static void destroy() {
        nativeEventNames.clear();
    }

    /**
     * This method should be implemented by a subclass of this
     * <code>NativeEventHandler</code>. It has to be unique. When this
     * event is received, the <code>postEvent</code> method of the
     * <code>NativeEventHandler</code> will be called.
     */
    protected abstract String getNativeEventName();

    /**
     * Registers the passed <code>NativeEventHandler</code> for the event with
     * the passed event name. When this event is received, the postEvent method
     * of this class with the passed in <code>Method</code> will be called.
     */
    private static native void nativeEnableEvent(String eventName, Object nativeEventHandler, Method postEventMethod);

    /**
     * Unregisters the <code>NativeEventHandler</code> from the event with the
     * passed event name.
     */
    private static native void nativeDisableEvent(String eventName);
}

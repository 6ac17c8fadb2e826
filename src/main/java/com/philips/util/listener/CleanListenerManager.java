package com.philips.util.listener;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;

import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps listeners like PlainListenerManager, but stays registered with DestroyListenerManager only
 * while it holds at least one listener, and drops listeners tied to a destroyed application.
 */
public class CleanListenerManager extends PlainListenerManager
    implements DestroyListener
{
    /**
     * Constructor. Constructs a <code>CleanListenerManager</code> that
     * works with the specified adapter.
     *
     * <p>A <code>CleanListenerManager</code> removes listeners when the
     * NativeApplication has been destroyed. Also, the
     * <code>SingleThreadNoFlushPolicy</code> is installed.
     * This is the default behavior
     * for this system.</p>
     *
     * @param adapter the {@link com.philips.util.listener.ListenerAdapter} to
     * be used.
     */
    public CleanListenerManager(ListenerAdapter adapter)
    {
        // SingleThreadNoFlushPolicy is the default here, not the SameThreadPolicy that
        // PlainListenerManager defaults to.
        this(adapter, SingleThreadNoFlushPolicy.getInstance());
    }

    /**
     * Constructor. Constructs a <code>CleanListenerManager</code> that
     * works with the specified listener adapter and dispatch policy.
     *
     * <p>A <code>CleanListenerManager</code> removes listeners when the
     * NativeApplication has been destroyed.</p>
     *
     * @param adapter the {@link com.philips.util.listener.ListenerAdapter} to
     * be used.
     * 
     * @param policy the {@link com.philips.util.listener.DispatchPolicy} to
     * be used.
     */
    public CleanListenerManager(ListenerAdapter adapter,
                                DispatchPolicy policy)
    {
        super(adapter, policy);
    }

    /**
     * Add a listener to the list of interested listeners.
     * @param listener the listener to add
     */
    @Override
    public void addListener(Object listener)
    {
        if (listener == null)
        {
            return;
        }

        // Registration happens only on the empty-to-non-empty step, so adding more listeners, or
        // the same one twice, never registers this manager again.
        synchronized (listenerList)
        {
            // Register for destroy notifications when the first listener is added.
            if (listenerList.isEmpty())
            {
                DestroyListenerManager.addListener(this);
            }

            super.addListener(listener);
        }
    }

    /**
     * Remove a listener from the list of interested listeners.
     * @param listener the listener to remove
     */
    @Override
    public void removeListener(Object listener)
    {
        if (listener == null)
        {
            return;
        }
        // The DestroyListenerManager class lock is taken before the list lock; removeListeners
        // keeps the same order.
        synchronized (DestroyListenerManager.class)
        {
            synchronized (listenerList)
            {
                super.removeListener(listener);

                // Unregister from destroy notifications once the last
                // listener is gone.
                // Removing the last listener unregisters this manager, so it gets no further
                // destroy notifications until a listener is added again.
                if (listenerList.isEmpty())
                {
                    DestroyListenerManager.removeListener(this);
                }
            }
        }
    }

    /**
     * Removes all listeners from this <code>ListenerManager</code>.
     */
    @Override
    public void removeListeners()
    {
        synchronized (DestroyListenerManager.class)
        {
            // The inherited removeListeners calls the overridden removeListener once per listener,
            // so the last removal also unregisters from DestroyListenerManager.
            super.removeListeners();
        }
    }

    /**
     * Removes the listeners that hold a reference to the destroyed
     * application.
     * @param event the <code>ApplicationDestroyedEvent</code> to use.
     */
    public void destroy(ApplicationDestroyedEvent event)
    {
        synchronized (listenerList)
        {
            // Iterates a copy because removeListener changes listenerList. Every listener must
            // implement EventListener, or the cast throws ClassCastException.
            for (Iterator it = ((List)listenerList.clone()).iterator(); it.hasNext(); )
            {
                EventListener listener = (EventListener)it.next();

                if (DestroyListenerManager.hasReference
                    (listener, event))
                {
                    // This calls the override, so removing the last listener here also ends
                    // destroy registration.
                    removeListener(listener);
                }
            }
        }
    }
}

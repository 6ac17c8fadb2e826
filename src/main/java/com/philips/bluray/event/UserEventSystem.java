package com.philips.bluray.event;

import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.event.store.UserEventStore;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.nativeevents.NativeEventHandler;
import com.philips.util.threadpool.ThreadPool;
import com.philips.util.threadpool.ThreadPoolManager;

import java.util.EventListener;
import java.util.EventObject;

import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;

/**
 * Start-up of the user event path: the firmware's misc_userEvent handler and the event manager
 * share one store; keys go to exclusive listeners, else to shared ones and the focused AWT
 * component.
 */
public final class UserEventSystem
{
  private UserEventSystem( )
  {
  }

  public static void init( )
  {
    final UserEventStore eventStore = new UserEventStore( );
    final NativeUserEventHandler handler = new NativeUserEventHandler( eventStore );
    // One worker, so each listener hears pressed, typed and released in the order posted.
    final ThreadPool pool = ThreadPoolManager.getInstance( ).getThreadPool( "UserEvents", 1, true );
    handler.addDispatcher( new ExclusiveUserEventDispatcher( pool ) );
    handler.addDispatcher( new UserEventDispatcher( pool ) );
    handler.addDispatcher( new AWTUserEventDispatcher( ) );

    final ListenerAdapter statusAdapter = new ListenerAdapter( )
    {
      public void transmitEvent( final EventListener listener, final EventObject event )
      {
        ( ( ResourceStatusListener )listener ).statusChanged( ( ResourceStatusEvent )event );
      }
    };
    DestroyListenerManager.addListener(
     EventManagerImpl.newInstance( new CleanListenerManager( statusAdapter ), eventStore ) );
    NativeEventHandler.enableEvent( handler.getNativeEventName( ), handler );
  }
}

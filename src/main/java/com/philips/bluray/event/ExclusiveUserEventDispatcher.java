package com.philips.bluray.event;

import com.philips.bluray.logger.Log;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ThreadPoolDispatcher;
import com.philips.util.threadpool.ThreadPool;

import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

/**
 * A thread-pool based dispatcher for exclusive listeners.
 *
 * It will cycle through all the listeners. If the listener is an exclusive
 * (non-AWT) listener it will pass it on so it can be dispatched in a thread.
 * As soon as another listener is met, it stops and leaves the event to the
 * next dispatcher.
 */
public class ExclusiveUserEventDispatcher extends ThreadPoolDispatcher
{

  /**
   * The fully qualified entity name for this class.
   */
  final String ENTNAME = getClass( ).getName( );

  /**
   * Constructs a ExclusiveUserEventDispatcher.
   *
   * @param threadPool
   *          the threadpool implementation
   */
  public ExclusiveUserEventDispatcher( final ThreadPool threadPool )
  {
    super( threadPool );
  }

  /**
   * Go through the list of UserEventListener instances and send the event to
   * each exclusive, non-AWT listener.
   *
   * @return true if all listeners were exclusive and handled, false if the
   *         collection is null or empty or holds another listener
   */
  public boolean dispatch( final Collection proxies,
                          final EventObject  deliveryEvent,
                          final ListenerAdapter adapter )
  {
    // Returning false passes a missing or empty listener collection to the next dispatcher.
    if( ( proxies == null ) || proxies.isEmpty( ) )
    {
      return false;
    }

    for( final Iterator i = proxies.iterator( ); i.hasNext( ); )
    {
      final UserEventListenerProxy proxy = ( UserEventListenerProxy )i.next( );

      // When this returns false, proxies earlier in the collection have already been dispatched,
      // and the next dispatcher receives the same collection again.
      if( proxy.isExclusive( ) && !proxy.isAWT( ) )
      {
        // Let the super class handle the dispatching
        Log.debug( ENTNAME, "dispatch(listener=" + proxy.getListener( ) + ", event=" + deliveryEvent + ")" );
        // Delivery runs on the thread pool, so this call does not wait for the listener.
        super.dispatch( proxy.getListener( ), deliveryEvent, adapter );
      }
      else
      {
        // it's not exclusive so we need to return false so another dispatcher
        // can handle it
        return false;
      }
    }
    // All events were exclusive and handled so return true.
    return true;
  }

  public void cleanup( )
  {
  }
}

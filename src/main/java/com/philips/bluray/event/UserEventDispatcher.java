package com.philips.bluray.event;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ThreadPoolDispatcher;
import com.philips.util.threadpool.ThreadPool;

import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

/**
 * A wrapper class for ThreadPool implementations.
 */
public class UserEventDispatcher extends ThreadPoolDispatcher
{
  /**
   * Constructs a UserEventDispatcher.
   *
   * @param threadPool
   *          the threadpool implementation
   */
  public UserEventDispatcher( final ThreadPool threadPool )
  {
    super( threadPool );
  }

  /**
   * Go through the list of UserEventListener instances and send the event
   * to each non-exclusive listener in the thread pool.
   *
   * @return always false, so the next dispatcher is asked as well
   */
  public boolean dispatch( final Collection proxies,
                           final EventObject deliveryEvent,
                           final ListenerAdapter adapter )
  {
    // No listeners means nothing to deliver. Returning false still lets later dispatchers run.
    if( proxies == null )
    {
      return false;
    }

    for( final Iterator i = proxies.iterator( ); i.hasNext( ); )
    {
      final UserEventListenerProxy proxy = ( UserEventListenerProxy )i.next( );

      // Exclusive proxies, AWT or not, are skipped here.
      if( !proxy.isExclusive( ) )
      {
        // Let the super class handle the dispatching
        super.dispatch( proxy.getListener( ), deliveryEvent, adapter );
      }
    }
    // Exclusive listeners are skipped here, so return false
    return false;
  }

  public void cleanup( )
  {
    
  }
}

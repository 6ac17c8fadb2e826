package com.philips.bluray.event;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.event.store.UserEventStore;
import com.philips.bluray.logger.Log;
import com.philips.util.listener.ListenerManager;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceStatusListener;
import org.dvb.event.UserEventAvailableEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;
import org.dvb.event.UserEventUnavailableEvent;

/**
 * Handles registration of <code>UserEventListener</code>s, including exclusive
 * access. All <code>UserEventListeners</code> and access requests should funnel
 * through here, including general AWT requests.
 *
 * @see org.dvb.event.UserEventListener
 * @see org.dvb.event.UserEventRepository
 */
public final class EventManagerImpl implements DestroyListener
{

  /** The fully qualified entity name for this class. */
  final String ENTNAME = getClass( ).getName( );

  /** The singleton reference. */
  private static EventManagerImpl instance = null;

  /** The event store. */
  private final UserEventStore eventStore;

  /** The listener manager for resource status events. */
  private final ListenerManager resourceStatusEventListenerManager;

  /**
   * Only the factory can create instances.
   *
   * @param resourceStatusEventListenerManager listener manager for resource status events.
   */
  private EventManagerImpl( final ListenerManager resourceStatusEventListenerManager,
                            final UserEventStore eventStore )
  {
    this.resourceStatusEventListenerManager = resourceStatusEventListenerManager;
    this.eventStore                         = eventStore;
  }

  /**
   * Creates a new instance and makes it the current singleton.
   */
  public static synchronized EventManagerImpl newInstance( final ListenerManager resourceStatusEventListenerManager,
                                                           final UserEventStore eventStore )
  {
    // Replaces any current singleton without destroying it, so the previous instance keeps its
    // store and listener manager but getInstance no longer returns it.
    instance = new EventManagerImpl( resourceStatusEventListenerManager, eventStore );
    return instance;
  }

  /**
   * Drops the current singleton.
   */
  public static synchronized void destroyInstance( )
  {
    instance = null;
  }

  /**
    * Obtains the only instance of EventManager that can exist in the JVM.
    * This is in keeping with a Singleton Pattern.
    *
    * @return the only instance that will exist.
    */
  public static synchronized EventManagerImpl getInstance( )
  {
    // Returns null before newInstance is called and after destroyInstance.
    return instance;
  }

  /**
   * Adds and exclusive user event listener.
   */
  public boolean addUserEventListener( final UserEventListener userEventListener,
                                       final ResourceClient    resourceClient,
                                       final UserEventRepository repository )
  {
    // Exclusive registration tied to the calling application's id. Returns false, leaving the
    // store unchanged, when another client refuses to release a conflicting key.
    return addExclusiveEvent(
     new UserEventListenerProxy( repository,
                                 resourceClient,
                                 userEventListener,
                                 AppInfo.getAppId( ) ) );
  }

  /**
   * Adds a shared user event listener.
   */
  public void addUserEventListener( final UserEventListener userEventListener,
                                    final UserEventRepository repository )
  {
    // A shared proxy has no resource client, so it never triggers release requests and is added
    // without negotiation.
    final UserEventListenerProxy userListener = new UserEventListenerProxy( repository, userEventListener );
    synchronized( eventStore )
    {
      eventStore.add( userListener );
    }
  }

  /**
   * Requests exclusive access to the AWT events of the repository.
   */
  public boolean addExclusiveAccessToAWTEvent( final ResourceClient resourceClient,
                                               final UserEventRepository repository )
  {
    return addExclusiveEvent(
     new UserEventListenerProxy( repository,
                                 resourceClient,
                                 AppInfo.getAppId( ) ) );
  }

  /**
   * Remove all <code>UserEventListenerProxy</code> instances with the matching <code>UserEventListener</code>
   */
  public void removeUserEventListener( final UserEventListener userEventListener )
  {
    synchronized( eventStore )
    {
      // findEventsFor returns a separate set, so removing from the store inside this loop does not
      // disturb the iteration. A listener registered several times loses every registration.
      for( final Iterator i = findEventsFor( userEventListener ).iterator( ); i.hasNext( ); )
      {
        final UserEventListenerProxy eventListener = ( UserEventListenerProxy )i.next( );
        // Goes through remove(), so an exclusive proxy also causes unavailable and available
        // events to be dispatched while the store lock is held.
        remove( eventListener );
      }
    }
  }

  /**
   * Remove all <code>UserEventListenerProxy</code> instances of the given resource client.
   */
  public void removeExclusiveAccessToAWTEvent( final ResourceClient resourceClient )
  {
    synchronized( eventStore )
    {
      for( final Iterator i = findEventsFor( resourceClient ).iterator( ); i.hasNext( ); )
      {
        remove( ( UserEventListenerProxy )i.next( ) );
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.philips.bluray.application.listener.DestroyListener#destroy(com.philips.bluray.application.listener.ApplicationDestroyedEvent)
   */
  public void destroy( final ApplicationDestroyedEvent destroyedEvent )
  {
    // The destroyed application's status listeners go first, so only the others hear of its keys.
    ( ( DestroyListener )resourceStatusEventListenerManager ).destroy( destroyedEvent );
    synchronized( eventStore )
    {
      // getAll builds a new list, so removing inside the loop is allowed. A proxy stored under
      // several keys appears once per key there; the set holds it once, so it is removed and its
      // events are dispatched once.
      for( final Iterator i = new HashSet( eventStore.getAll( ) ).iterator( ); i.hasNext( ); )
      {
        final UserEventListenerProxy eventListener = ( UserEventListenerProxy )i.next( );
        // An AWT proxy has no listener: its client tells whose it is.
        if( eventListener.isAWT( ) ? eventListener.getSource( ).getClass( ).getClassLoader( ) == destroyedEvent.getClassLoader( )
                                   : DestroyListenerManager.hasReference( eventListener.getListener( ), destroyedEvent ) )
        {
          // Goes through remove(), so an exclusive proxy also causes unavailable and available
          // events to be dispatched: applications waiting for its keys learn they are free.
          remove( eventListener );
        }
      }
    }
  }

  /**
   * Add the event listener for resource status changes.
   * @param resourceStatusListener listener for resource status changes.
   */
  public void addResourceStatusEventListener( final ResourceStatusListener resourceStatusListener )
  {
    resourceStatusEventListenerManager.addListener( resourceStatusListener );
  }

  /**
   * Remove the event listener for resource status changes.
   * @param resourceStatusListener listener for resource status changes.
   */
  public void removeResourceStatusEventListener( final ResourceStatusListener resourceStatusListener )
  {
    resourceStatusEventListenerManager.removeListener( resourceStatusListener );
  }

  /**
   * Add a new exclusive user event to the store.
   *
   * @param newEvent
   *        The new requested event. Must not be in store yet.
   *
   * @return True on success False if any of the other clients declined our request
   */
  protected boolean addExclusiveEvent( final UserEventListenerProxy newEvent )
  {
    // The lock is held across find, request, release and add so that no other registration can
    // change the holders in between. Client callbacks in requestRelease run while the lock is
    // held.
    synchronized( eventStore )
    {
      // Find the current owners. Don't remove them yet.
      final Collection oldEvents = eventStore.findConflictingEventsFor( newEvent );

      // Tell all listeners we want to be inserted and ask their permission.
      if( !requestRelease( newEvent, oldEvents ) )
      {
        // Nothing has been released or removed at this point, so a refusal leaves every holder in
        // place.
        return false;
      }

      // PostCondition: All registered events are notified and most have given
      //                their ok, except for events of same resourceClient.

      // Now really ask those for which the client gave ok.
      release( newEvent, oldEvents );

      // PostCondition: All former highest priority events holders are removed.

      // Insert the new events in the store.
      eventStore.add( newEvent );

      return true;
    }
  }

  /**
   * Request the current holder of conflicting events to release the events.
   *
   * @param newEvent
   *        The new requested event. Must not be in store yet.
   *
   * @param oldEvents
   *          Old events to remove.
   *
   * @return True if all registered events have granted our request, except for
   *         the events of <code>resourceClient.<code>
   */
  private boolean requestRelease( final UserEventListenerProxy newEvent, final Collection oldEvents )
  {
    for( final Iterator i = oldEvents.iterator( ); i.hasNext( ); )
    {
      final UserEventListenerProxy current = ( UserEventListenerProxy )i.next( );
      // Reference comparison: the requester's own holdings are never asked, only other clients'.
      if( current.getSource( ) != newEvent.getSource( ) )
      {
        if( !current.requestRelease( ) )
        {
          Log.debug( ENTNAME, "requestRelease(): release request not granted; event=" + current );
          // Stops at the first refusal. Clients asked earlier have agreed, but their events are
          // neither released nor removed.
          return false;
        }
      }
    }
    // All registered events have granted our request, except for
    // events of same resourceClient.
    return true;
  }

  /**
   * Release the conflicting resources and remove them from the event store.
   *
   * @param initiator
   *          The resourceClient trying to release the old events.
   *
   * @param oldEvents
   *          The old events to release
   */
  private void release( final UserEventListenerProxy initiator, final Collection oldEvents )
  {
    for( final Iterator i = oldEvents.iterator( ); i.hasNext( ); )
    {
      final UserEventListenerProxy current = ( UserEventListenerProxy ) i.next( );

      // We can always take our own resources
      // Except if we want to release AWT access
      if( current.getSource( ) == initiator.getSource( ) && !initiator.isAWT( ))
      {
        // A client takes its own keys without releasing them, except for an AWT request, where its
        // own entries are released and removed as well.
        continue;
      }

      // Make sure the event is not captured any longer, then remove it
      // from the event store and finally send notification.
      current.release( );
      // Order matters: capture stops first, then the store entry goes, and only then is the holder
      // notified.
      remove( current );
      current.notifyRelease( );
    }
  }

  /**
   * Remove this event from the event store.
   * If the proxy is exclusive, an UserEventUnavailableEvent is sent before
   * and an UserEventAvailableEvent after the removal.
   *
   * @param proxy
   *          The <code>UserEventListenerProxy</code> instance to remove
   */
  private void remove( final UserEventListenerProxy proxy )
  {
    // If the listener is an exclusive one, send a resourceUnavailableEvent
    if( proxy.isExclusive( ) )
    {
      // Unavailable is sent before the removal and available after it, even when release() hands
      // the key on to a new holder straight away.
      resourceStatusEventListenerManager.dispatchEvent( new UserEventUnavailableEvent( proxy.getRepository( ) ) );
    }

    eventStore.remove( proxy );

    // If the listener is an exclusive one, send a resourceAvailableEvent
    if( proxy.isExclusive( ) )
    {
      resourceStatusEventListenerManager.dispatchEvent( new UserEventAvailableEvent( proxy.getRepository( ) ) );
    }
  }

  /**
   * Find all the events for the given listener. This is an expensive method.
   *
   * @param listener
   *          The given listener
   *
   * @return Collection of <code>UserEventListenerProxy</code> instances
   */
  private Collection findEventsFor( final EventListener listener )
  {
    final Set events = new HashSet( );

    // A null listener matches nothing and yields an empty set.
    if( listener == null )
    {
      return events;
    }

    for( final Iterator i = eventStore.getAll( ).iterator( ); i.hasNext( ); )
    {
      final UserEventListenerProxy eventListener = ( UserEventListenerProxy )i.next( );

      // Identity comparison. The Set collapses the duplicate entries getAll returns for a proxy
      // stored under several keys.
      if( listener == eventListener.getListener( ) )
      {
        events.add( eventListener );
      }
    }

    return events;
  }

  /**
   * Find all events for this client.
   *
   * @param resourceClient
   *          The claiming resource client
   *
   * @return a Collection of associated <code>UserEventListenerProxy</code> instances
   */
  private Collection findEventsFor( final ResourceClient resourceClient )
  {
    final Set events = new HashSet( );

    if( resourceClient == null )
    {
      return events;
    }

    for( final Iterator i = eventStore.getAll( ).iterator( ); i.hasNext( ); )
    {
      final UserEventListenerProxy eventListener = ( UserEventListenerProxy )i.next( );

      // Identity comparison against the proxy's resource client. Shared proxies built without a
      // client are never matched here.
      if( resourceClient == eventListener.getSource( ) )
      {
        events.add( eventListener );
      }
    }

    return events;
  }

}

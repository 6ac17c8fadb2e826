package com.philips.bluray.event.store;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dvb.event.UserEvent;

/**
 * An organized store for keys.
 *
 * The store is just a collection of <code>StoredUserEvents</code> objects.
 * In general this identifies the relationship between the event (or set of keys, colors)
 * to the object (<code>UserEventListener</code>).
 */
public final class UserEventStore
{

  /**
   * Two Maps are maintained. One for exclusive store and another for shared store.
   */
  private final MultiMap exclusiveStore = new MultiMap( );
  private final MultiMap sharedStore    = new MultiMap( );

  /**
   * Key layout: bits 0-15 hold the key code or character, bit 16 the key family, bit 17 released,
   * bit 18 typed. Examples: pressed code 0x25 in the key family is 0x10025, released 0x30025,
   * typed 'a' 0x50061.
   */
  private static final int MASK_FAMILY   = 0x000010000;
  private static final int MASK_RELEASED = 0x000020000;
  private static final int MASK_TYPED    = 0x000040000;
  /**
   * A key code above 0xFFFF would spill into the flag bits.
   */
  private static final int MASK_KEYCODE  = 0x00000ffff;
  
  /**
   * Find the conflicting events for this newly requested event.
   *
   * @param storedEvent the newly requested user events to be inserted
   * @return the list of conflicting events
   */
  public Collection findConflictingEventsFor( final StoredUserEvents storedEvent )
  {
    final List events = storedEvent.getEvents( );
    final Set conflictingEvents = new HashSet( );

    // Cost is stored keys times requested events.
    for( final Iterator i = exclusiveStore.keySet( ).iterator( ); i.hasNext( ); )
    {
      final Integer storedEventKeyValue = ( Integer )i.next( );
      for( final Iterator j = events.iterator( ); j.hasNext( ); )
      {
        final UserEvent event = ( UserEvent )j.next( );
        final Integer requestedEventKeyValue = newKey( event );

        // Only code and family are compared, not the released or typed bits. For example, a
        // request for released 0x30025 conflicts with a stored pressed 0x10025.
        if( isSameKeyCode( requestedEventKeyValue, storedEventKeyValue ) )
        {
          if( isSameFamily( requestedEventKeyValue, storedEventKeyValue ) )
          {
            // The Set keeps a holder once even when it conflicts on several keys.
            conflictingEvents.addAll( exclusiveStore.getValues( storedEventKeyValue ) );
          }
        }
      }
    }

    return conflictingEvents;
  }

  /**
   * Add events.
   *
   * @param storedEvents the events to add to the store, subject to the setting of
   *                     <code>StoredUserEvents.isExclusive( )<code>
   */
  public void add( final StoredUserEvents storedEvents )
  {
    // The proxy is stored under the key of each of its events. Two events with the same key store
    // it twice under that key.
    for( final Iterator i = storedEvents.getEvents( ).iterator( ); i.hasNext( ); )
    {
      final UserEvent event = ( UserEvent )i.next( );
      final Integer key = newKey( event );
      if( storedEvents.isExclusive( ) )
      {
        exclusiveStore.add( key, storedEvents );
      }
      else
      {
        sharedStore.add( key, storedEvents );
      }
    }
  }

  /**
   * Remove events from the store.
   *
   * @param storedEvents
   *          the collection to remove, subject to the setting of isExclusive( )
   */
  public void remove( final StoredUserEvents storedEvents )
  {
    for( final Iterator i = storedEvents.getEvents( ).iterator( ); i.hasNext( ); )
    {
      final UserEvent event = ( UserEvent )i.next( );
      final Integer key = newKey( event );
      // isExclusive must return the same value as it did in add, or the entries are looked for in
      // the wrong map and stay.
      if( storedEvents.isExclusive( ) )
      {
        exclusiveStore.remove( key, storedEvents );
      }
      else
      {
        sharedStore.remove( key, storedEvents );
      }
    }
  }

  /**
   * Get a collection of all UserEventListeners stored for all events.
   *
   * @return list ArrayList containing the <code>UserEventListener</code>s registered in this store.
   */
  public Collection getAll( )
  {
    // A new list each call. A proxy appears once per key it is stored under.
    final Collection allStored = new ArrayList( );
    allStored.addAll( exclusiveStore.values( ) );
    allStored.addAll( sharedStore.values( ) );

    return allStored;
  }

  /**
   * Get a collection of <code>UserEventListeners</code> for a specific
   * userEvent, but with one notable exception. if there are any exclusive
   * userEvents stored for this key, only these userEvents will be returned.
   *
   * @param receivedEvent the event that came in
   *
   * @return a list of <code>UserEventListenerProxy</code> instances, if none empty list
   */
  public Collection get( final UserEvent receivedEvent )
  {
    final Integer key = newKey( receivedEvent );
    final Collection listeners = new ArrayList( );

    // Any exclusive holder of the key hides every shared listener for that key.
    if( exclusiveStore.containsKey( key ) )
    {
      listeners.addAll( exclusiveStore.getValues( key ) );
    }
    else
    {
      listeners.addAll( sharedStore.getValues( key ) );
    }

    return listeners;
  }

  private boolean isSameKeyCode( final Integer keyValue1, final Integer keyValue2 )
  {
    return ( ( keyValue1.intValue( ) & MASK_KEYCODE ) == ( keyValue2.intValue( ) & MASK_KEYCODE ) );
  }

  private boolean isSameFamily( final Integer keyValue1,
                                final Integer keyValue2 )
  {
    return ( ( keyValue1.intValue( ) & MASK_FAMILY ) == ( keyValue2.intValue( ) & MASK_FAMILY ) );
  }

  private Integer newKey( final UserEvent event )
  {
    int keyValue = 0;

    if( event.getType( ) == KeyEvent.KEY_TYPED )
    {
      keyValue = event.getKeyChar( ) | MASK_TYPED;
    }
    else if( event.getType( ) == KeyEvent.KEY_RELEASED )
    {
      keyValue = event.getCode( ) | MASK_RELEASED;
    }
    else
    {
      // Pressed and other non-typed, non-released events carry no type bit, so they all share one
      // key per code.
      keyValue = event.getCode( );
    }

    if( event.getFamily( ) == UserEvent.UEF_KEY_EVENT )
    {
      keyValue |= MASK_FAMILY;
    }

    return new Integer( keyValue );
  }

  public String toString( )
  {
    return "exclusive=" + exclusiveStore + "; shared=" + sharedStore;
  }

}

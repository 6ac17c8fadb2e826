package com.philips.bluray.event;

import com.philips.bluray.event.store.UserEventStore;
import com.philips.bluray.logger.Log;
import com.philips.util.listener.Dispatcher;
import com.philips.util.listener.ListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;

/**
 * Handles the misc_userEvent native Event from the player.<br> 
 * The events are passed to the registered dispatchers in turn.
 */
public final class NativeUserEventHandler
{
  /** The fully qualified entity name for this class. */
  private final String ENTNAME = getClass( ).getName( );

  /** This stores the UserEventListener requests for picking up DVB User Events */
  private final UserEventStore eventStore;
  
  /** The list of current dispatchers. */
  private final List dispatchers = new ArrayList( );
  
  /**
   * The extension point to the dispatcher framework, translates
   * the user event listener to the user event types.
   */
  protected final ListenerAdapter listenerAdapter = new ListenerAdapter( ) 
  { 
    // Valid only for UserEventListener and UserEvent. Any other listener or event type throws
    // ClassCastException.
    public void transmitEvent( final EventListener e, final EventObject deliveryEvent )
    {
      ( ( UserEventListener )e ).userEventReceived( ( UserEvent ) deliveryEvent );
    }
  };    
  
  /**
   * Creates the handler.
   *
   * @param eventStore
   *          the store for all user-event-listeners
   */
  public NativeUserEventHandler( final UserEventStore eventStore )
  {
    this.eventStore = eventStore;
  }

  /**
   * This is the usersEvent Native Event handler. When the player generates
   * an userevent, this method gets called. A TYPED event is turned into a
   * character based UserEvent, any other type into a key code based one.
   * 
   * @param type
   *          is a constant for the key event type, e.g. TYPED (400).
   * @param modifiers
   *          are any modifier keys pressed on the keyboard (e.g. shift)
   * @param keyCode
   *          is a constant describing the key press
   * @param keyChar
   *          is the character representation of the key press
   */
  public final void postEvent( final int type, final int modifiers, final int keyCode, final char keyChar )
  {
    Log.debug( ENTNAME, "postEvent(type=" + type +
                        ", modifiers=" + modifiers +
                        ", keycode=" + keyCode +
                        ", keyChar=0x" + Integer.toHexString( keyChar ) + ")" );
    
    UserEvent nativeEvent = null;
    // A typed event carries only the character, which the store keys on together with its typed
    // bit. Every other type carries type, key code and modifiers, and is keyed on the code.
    if( type == KeyEvent.KEY_TYPED )
    {
      
      nativeEvent = new UserEvent( this,
                                   UserEvent.UEF_KEY_EVENT,
                                   keyChar,
                                   System.currentTimeMillis( ) );
    }
    else
    {
      nativeEvent = new UserEvent( this,
                                   UserEvent.UEF_KEY_EVENT,
                                   type,
                                   keyCode,
                                   modifiers,
                                   System.currentTimeMillis( ) );
    }

    // Runs on the caller's thread. Listener delivery itself is left to the dispatchers.
    dispatchEvent( nativeEvent );
  }

  /**
   * A UserEvent takes place when the native player detects a key has been
   * caught.
   * 
   * @return misc_userEvent
   */
  public final String getNativeEventName( )
  {
    return "misc_userEvent";
  }
  
  
  ///////////////////////////////////
  //
  // Dispatcher handling
  //
  ///////////////////////////////////
  
  /** 
   * Remove the all dispatchers. 
   */
  public void removeDispatchers( )
  {
    synchronized( dispatchers )
    {
      dispatchers.clear( );
    }
  }
  
  /**
   * Registers a dispatcher with the handler. The dispatcher
   * will receive notifications.
   *
   * @param newDispatcher
   *          the dispatcher implementation to be added.
   */
  public void addDispatcher( final Dispatcher newDispatcher )
  {
    // A null dispatcher is ignored, so the list never contains null.
    if( newDispatcher == null )
    {
      return;
    }

    synchronized( dispatchers )
    {
      // Duplicates are not checked. A dispatcher added twice is offered each event twice unless an
      // earlier one returns true.
      dispatchers.add( newDispatcher );
    }
  }

  /**
   * Un-registers a dispatcher with the handler. The dispatcher
   * will no longer receive notifications.
   *
   * @param newDispatcher
   *          the dispatcher implementation to be removed.
   */
  public void removeDispatcher( final Dispatcher newDispatcher )
  {
    if( newDispatcher == null )
    {
      return;
    }

    synchronized( dispatchers )
    {
      // Removes one occurrence only.
      dispatchers.remove( newDispatcher );
    }
  }

  /**
   * The list of dispatchers
   *
   * @return list the list of current dispatchers.
   */
  protected List getDispatchers( )
  {
    final List dispatcherList;
    synchronized( dispatchers )
    {
      // Returns a copy so that dispatching runs outside the lock, and concurrent add or remove
      // calls cannot break the iteration.
      dispatcherList = 
           ( dispatchers != null ) ? ( List )( ( ArrayList )dispatchers ).clone( ) : null;
    }
    return dispatcherList;
  }

  /**
   * DVB TV defined method to support interaction with the UserEvent (keyboard
   * events). It fires the UserEvents. The list of <code>UserEventListener</code>
   * instances is given by the internal Store instance.
   * @param theEvent the DVB UserEvent.
   */
  protected void dispatchEvent( final UserEvent theEvent )
  {
    Collection userEventListeners = null;
    // Get the listeners
    synchronized( eventStore )
    {
      // The store returns a new list, so the listeners are read under the lock but delivered
      // without it.
      userEventListeners = eventStore.get( theEvent );
    }
    
    // Get the dispatchers
    final List dispatcherList = getDispatchers( );
    
    // Offer the event to the dispatchers until one has handled it
    if ( dispatcherList != null )
    {
      for( final Iterator i = dispatcherList.iterator( ); i.hasNext( ); )
      {
        final Dispatcher dispatcher = ( Dispatcher )i.next( );
        // The first dispatcher to return true ends the loop, so registration order decides
        // precedence. A dispatcher that always returns false, such as UserEventDispatcher, lets
        // the following ones run too.
        if( dispatcher.dispatch( userEventListeners, theEvent, listenerAdapter ) )
        {
          return;
        }
      }
    }  
  }
}

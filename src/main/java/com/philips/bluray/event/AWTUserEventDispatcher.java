package com.philips.bluray.event;

import com.philips.bluray.graphics.HSceneFrame;
import com.philips.util.listener.Dispatcher;
import com.philips.util.listener.ListenerAdapter;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

import org.dvb.event.UserEvent;

/**
 * The last dispatcher: a key no exclusive listener took goes as a <code>KeyEvent</code> to the
 * focused component of the scene frame, on the AWT event thread. A key held for a client's AWT
 * components goes there only when the focused component (or a parent) belongs to that client's
 * application.
 */
public class AWTUserEventDispatcher implements Dispatcher
{
  public boolean dispatch( final Collection proxies,
                           final EventObject deliveryEvent,
                           final ListenerAdapter adapter )
  {
    ClassLoader owner = null;
    for( final Iterator i = proxies.iterator( ); i.hasNext( ); )
    {
      final UserEventListenerProxy proxy = ( UserEventListenerProxy )i.next( );
      if( proxy.isAWT( ) )
      {
        owner = proxy.getSource( ).getClass( ).getClassLoader( );
      }
    }

    final Component focused = HSceneFrame.getInstance( ).getMostRecentFocusOwner( );
    if( focused == null || ( owner != null && !belongsTo( focused, owner ) ) )
    {
      return false;
    }

    final UserEvent event = ( UserEvent )deliveryEvent;
    final KeyEvent keyEvent = new KeyEvent( focused, event.getType( ), event.getWhen( ), event.getModifiers( ),
                                            event.getCode( ), event.getKeyChar( ) );
    EventQueue.invokeLater( new Runnable( )
    {
      public void run( )
      {
        focused.dispatchEvent( keyEvent );
      }
    } );
    return true;
  }

  private static boolean belongsTo( final Component component, final ClassLoader owner )
  {
    for( Component c = component; c != null; c = c.getParent( ) )
    {
      if( c.getClass( ).getClassLoader( ) == owner )
      {
        return true;
      }
    }
    return false;
  }

  public void cleanup( )
  {
  }
}
